/*
 * Shows the logged-in user's friends in a pull-to-refresh list with a search header, and lets the
 * user open a private chat, delete a friend or edit a remark. On creation it shows friends already
 * in the local friend table for the login id, or fetches them from the server when there are none.
 * Each successful response is added to listData, shown through FriendAdapter and written to both
 * the local friend table and the user-info table. Pull-to-refresh and the UPDATE_FRIEND_VIEW
 * broadcast reset paging and fetch again, while deletions and remark edits change listData and the
 * local tables in place before redrawing.
 */
package com.talmeren.wph.ui.chat.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.CommonAdapter;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.db.DBFriendHelper;
import com.talmeren.wph.entitys.FriendMain;
import com.talmeren.wph.entitys.FriendMain.FriendInfo;
import com.talmeren.wph.rong.database.DBManager;
import com.talmeren.wph.rong.database.UserInfos;
import com.talmeren.wph.rong.database.UserInfosDao;
import com.talmeren.wph.ui.base.BaseActivity.OnLoadingDataSuccess;
import com.talmeren.wph.ui.base.BaseFragment;
import com.talmeren.wph.ui.find.ModifyRemarkAct;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.view.CustomListView;
import com.talmeren.wph.view.EditTextWithDel;
import com.talmeren.wph.view.round.RoundedImageView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表Fragment
 *
 * @ClassName: FriendListFrament
 */
public class FriendListFrament extends BaseFragment implements OnItemClickListener, OnItemLongClickListener {
    /**
     * Holds the surplus count from the last successful response; whenever it is zero after a
     * response, the load-more footer is removed and disabled.
     */
    private int surplusCount = 0;

    /**
     * The full friend list that backs the adapter; it is replaced outright when cached rows are
     * loaded and is otherwise cleared and refilled.
     */
    private ArrayList<FriendInfo> listData;

    /**
     * The friends matching the current search text, rebuilt from listData on every text change.
     */
    private ArrayList<FriendInfo> searchList;

    /**
     * Stays null until setAdapterData or setSearchData first builds the adapter; after that the
     * same adapter is fed new data.
     */
    private FriendAdapter mFriendAdapter = null;

    private CustomListView mCustomListView;

    private FriendReceiver mFriendReceiver = null;

    /**
     * The user id of the last friend in listData after a response, reset to an empty string
     * whenever the list is refreshed from its first page.
     */
    private String lastId;

    private UserInfosDao mUserInfosDao;

    private DBFriendHelper mDBFriendHelper;

    /**
     * The login user id, read with an empty-string default; every local friend table read, delete
     * and insert is keyed by it.
     */
    private String landingId;

    /**
     * Request code for the remark screen, matched in onActivityResult to pick out its result.
     */
    private final int MODIFY_REMARK = 10;

    private static FriendListFrament mFriendListFrament;

    /**
     * Creates the instance on the first call and returns that same instance on later calls for as
     * long as the static field holds it.
     */
    public static final FriendListFrament getInstance() {
        if (mFriendListFrament == null) {
            mFriendListFrament = new FriendListFrament();
        }
        return mFriendListFrament;
    }

    @Override
    protected void baseOnCreateView(LinearLayout mView) {
        setContentLayout(R.layout.public_custom_listview);
        hideTitleView();
        visibleContentView();
        // Widgets are set up before the receiver is registered, because a broadcast triggers
        // getFriendData, which needs the list view and helpers.
        initWidget(mView);
        // 更新好友界面
        mFriendReceiver = new FriendReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.UPDATE_FRIEND_VIEW);
        // This registration is undone in onDestroy.
        mActivity.registerReceiver(mFriendReceiver, filter);
    }

    private void initWidget(LinearLayout mView) {
        landingId = appvar.GetValue(Constants.LOGIN_USER_ID, "");
        mFriendAdapter = null;
        mDBFriendHelper = new DBFriendHelper(mActivity);
        mUserInfosDao = DBManager.getInstance(mActivity).getDaoSession().getUserInfosDao();
        listData = new ArrayList<>();
        searchList = new ArrayList<>();
        TextView tv_empty = (TextView) mView.findViewById(R.id.view_empty_tv_empty);
        tv_empty.setText("亲，你还没好友\n\n\r赶快去添加好友吧！");
        mCustomListView = (CustomListView) mView.findViewById(R.id.public_custom_listView);
        // Passing false makes the search header unselectable; since it sits before the friend
        // rows, item positions are shifted in onItemClick and onItemLongClick.
        mCustomListView.addHeaderView(addHeadListView(), null, false);
        mCustomListView.setOnItemClickListener(this);
        mCustomListView.setOnItemLongClickListener(this);
        mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With currentPage at 1 the response handler clears listData and the local friend
                // table before adding the fresh friends.
                currentPage = 1;
                lastId = "";
                // 刷新好友数据
                getFriendData(false, lastId);
            }
        });
        // 发起列表数据请求
        if (!mDBFriendHelper.exist(landingId)) {
            getFriendData(true, lastId);
        } else {
            // listData is replaced here while mFriendAdapter is still null, so setAdapterData
            // builds the adapter over this new list.
            listData = mDBFriendHelper.queryFriendData(landingId);
            setAdapterData();
        }
    }

    private LinearLayout addHeadListView() {
        LinearLayout linear_search = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.friend_search_head_view, null);
        final EditTextWithDel etDel = (EditTextWithDel) linear_search.findViewById(R.id.friend_search_act_etDel);
        Button btn_cancle = (Button) linear_search.findViewById(R.id.friend_search_act_btn_cancle);
        etDel.setAfterTextChangedLisener(new EditTextWithDel.AfterTextChangedLisener() {

            @Override
            public void clearContent() {
            }

            @Override
            public void afterTextChanged(Editable s, CharSequence temp) {
                // Any text filters the list; emptied text clears the matches and shows the full
                // listData again.
                if (temp.length() > 0) {
                    setSearchData(temp);
                } else {
                    searchList.clear();
                    setAdapterData();
                }
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etDel.setText("");
            }
        });
        return linear_search;
    }

    /**
     * Matches case-sensitive substrings of the nickname first, then the remark; for example, with
     * "Tom" (no remark) and "Ann" (remark "Tommy"), typing "Tom" keeps both. Nothing changes when
     * listData is empty.
     */
    private void setSearchData(CharSequence temp) {
        searchList.clear();
        if (!listData.isEmpty()) {
            for (FriendInfo friend : listData) {
                String remark = friend.getRemark_name();
                String nc = friend.getNickname();
                // The contains check keeps a friend from being added twice.
                if (nc.contains(temp) && !searchList.contains(friend)) {
                    searchList.add(friend);
                } else if (remark.contains(temp) && !searchList.contains(friend)) {
                    searchList.add(friend);
                }
            }
            if (mFriendAdapter == null) {
                mFriendAdapter = new FriendAdapter(mActivity, listData, R.layout.search_friend_list_item);
                mCustomListView.setAdapter(mFriendAdapter);
            } else {
                mFriendAdapter.notifyDataSetChangedData(searchList);
            }
        }
    }

    /**
     * 获取好友数据
     *
     * @param diaShow 是否显示提示框
     */
    private void getFriendData(boolean diaShow, String userId) {
        // Only the login token is sent.
        RequestParams params = new RequestParams();
        params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
        getJSONData(UriConfig.friendListUri, diaShow, params, new OnLoadingDataSuccess() {
            @Override
            public void onSuccess(String content) {
                // The JSON is parsed into FriendMain; code "1" means success, "0" ends the session
                // through quitProgram, and any other code is shown as a toast.
                CommonJson<?> re = CommonJson.fromJson(content, FriendMain.class);
                String responseCode = re.getResponseCode();
                if ("1".equals(responseCode)) {
                    FriendMain mFriendMain = (FriendMain) re.getResponseData();
                    List<FriendInfo> list = mFriendMain.getUsers();
                    surplusCount = mFriendMain.getSurplus();
                    // On the first page the old list and local rows are dropped, the refresh
                    // spinner stops and loading more is turned back on; an empty result shows the
                    // empty view.
                    if (currentPage == 1) {
                        listData.clear();
                        mDBFriendHelper.delete(landingId);
                        mCustomListView.onRefreshComplete();
                        mCustomListView.addMoreView();
                        mCustomListView.setCanLoadMore(true);
                        if (list == null || list.isEmpty()) {
                            visibleEmptyView();
                        }
                    }
                    mCustomListView.onLoadMoreComplete();
                    if (list != null && !list.isEmpty()) {
                        listData.addAll(list);
                        // Records the id of the last friend now in the list.
                        lastId = listData.get(listData.size() - 1).getUser_id();
                        setAdapterData();
                        // Runs over the whole listData after every page, not just the new rows, so
                        // earlier friends are written again, also to the local friend table.
                        for (FriendInfo friend : listData) {
                            updateUserInfosData(friend);
                            mDBFriendHelper.insert(landingId, friend);
                        }
                    }
                } else if ("0".equals(responseCode)) {
                    quitProgram();
                } else {
                    ToastShortMessage(respondCodeMsg(responseCode, re.getResponseMsg()));
                }
                // This check runs after every response, including failing codes, so it uses the
                // surplus count from the latest successful response.
                if (surplusCount == 0) {
                    mCustomListView.onLoadMoreComplete();
                    mCustomListView.setCanLoadMore(false);
                    mCustomListView.removeMoreView();
                }
            }
        });
    }

    private void setAdapterData() {
        if (mFriendAdapter == null) {
            mFriendAdapter = new FriendAdapter(mActivity, listData, R.layout.search_friend_list_item);
            mCustomListView.setAdapter(mFriendAdapter);
        } else {
            mFriendAdapter.notifyDataSetChangedData(listData);
        }
    }

    /**
     * The stored name is the remark when it is not empty, otherwise the nickname; for example,
     * remark "" and nickname "Ann" store "Ann". The row is marked with status "1" and written with
     * insertOrReplace.
     */
    private UserInfos updateUserInfosData(FriendInfo friend) {
        UserInfos f = new UserInfos();
        f.setUserid(friend.getUser_id());
        String remark = friend.getRemark_name();
        if (!"".equals(remark)) {
            f.setUsername(remark);
        } else {
            f.setUsername(friend.getNickname());
        }
        f.setPortrait(friend.getHeadimg());
        f.setStatus("1");
        mUserInfosDao.insertOrReplace(f);
        return f;
    }

    @Override
    protected void onNetworkFailure() {
        super.onNetworkFailure();
        // Both spinners are stopped so a failed request does not leave the list stuck in a loading
        // state.
        mCustomListView.onRefreshComplete();
        mCustomListView.onLoadMoreComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts 2 from the list position to get the adapter index; the chat title uses the
        // nickname, not the remark.
        FriendInfo mFriendInfo = mFriendAdapter.getItem(position - 2);
        RongIM.getInstance().startPrivateChat(mActivity, mFriendInfo.getUser_id(), mFriendInfo.getNickname());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Deletion only goes to the server after the user confirms in the dialog.
        final FriendInfo mInfo = mFriendAdapter.getItem(position - 2);
        DialogConfirm dialog = new DialogConfirm(mActivity, "你确定要删除该好友吗？", true);
        dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                RequestParams params = new RequestParams();
                params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
                params.put("user_id", mInfo.getUser_id());
                // The response is handled by the callback built for this friend.
                submitData(UriConfig.delFriendUri, "删除中，请稍后…", true, params, getDelOnLoadingDataSuccess(mInfo));
            }
        });
        dialog.show();
        // Returning true consumes the long press, so a private chat is not opened for the same
        // touch.
        return true;
    }

    private OnLoadingDataSuccess getDelOnLoadingDataSuccess(final FriendInfo mInfo) {
        return new OnLoadingDataSuccess() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject mJSONObject = new JSONObject(content);
                    // A missing responseCode throws a JSONException, which is caught below, so the
                    // list is left unchanged.
                    String resultCode = mJSONObject.getString("responseCode");
                    if ("1".equals(resultCode)) {
                        // Drops the friend from the full list, the filtered list that may be shown
                        // and the local friend table, which then holds the friends that remain.
                        listData.remove(mInfo);
                        searchList.remove(mInfo);
                        // The local friend table is rewritten by deleting every row for this login
                        // id and then inserting each remaining friend.
                        mDBFriendHelper.delete(landingId);
                        for (FriendInfo friend : listData) {
                            mDBFriendHelper.insert(landingId, friend);
                        }
                        // Redraws the rows from the adapter's current data.
                        mFriendAdapter.notifyDataSetChanged();
                    } else if ("0".equals(resultCode)) {
                        quitProgram();
                    } else {
                        ToastShortMessage("删除失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the remark screen that carries an "info" friend is
        // handled.
        if (data != null) {
            if (MODIFY_REMARK == requestCode && Activity.RESULT_OK == resultCode) {
                FriendInfo friend = (FriendInfo) data.getSerializableExtra("info");
                if (friend != null) {
                    updateUserInfosData(friend);
                    // Rong's cached user is refreshed with the remark as its display name and the
                    // head image as its portrait.
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(friend.getUser_id(), friend.getRemark_name(), Uri.parse(friend.getHeadimg())));
                    mDBFriendHelper.insert(landingId, friend);
                    // Copies the new remark onto the matching entry in listData and redraws,
                    // stopping at the first match.
                    for (FriendInfo info : listData) {
                        if (friend.getUser_id().equals(info.getUser_id())) {
                            info.setRemark_name(friend.getRemark_name());
                            mFriendAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips unregistering when baseOnCreateView never registered the receiver.
        if (mFriendReceiver != null) {
            mActivity.unregisterReceiver(mFriendReceiver);
        }
    }

    // 广播更新好友列表
    private class FriendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case before a fresh fetch is started from the first
            // page.
            if (Constants.UPDATE_FRIEND_VIEW.equalsIgnoreCase(intent.getAction())) {
                currentPage = 1;
                lastId = "";
                // 刷新好友数据
                getFriendData(false, lastId);
            }
        }

    }

    // 好友列表适配器
    private class FriendAdapter extends CommonAdapter<FriendInfo> {

        private AsynImageLoaderUtils mAsynImageLoaderUtils;

        public FriendAdapter(Context context, List<FriendInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
            // Friends without a loadable head image show the default personal head drawable.
            mAsynImageLoaderUtils = new AsynImageLoaderUtils(context, R.drawable.personal_head_img);
        }

        @Override
        public void convert(ViewHolder helper, final FriendInfo item, int position, ViewGroup parent) {
            RoundedImageView iv_round = helper.getView(R.id.search_friend_list_item_iv_round);
            ImageView iv_sex = helper.getView(R.id.search_friend_list_item_iv_sex);
            TextView tv_nc = helper.getView(R.id.search_friend_list_item_tv_nc);
            Button btn_add = helper.getView(R.id.search_friend_list_item_btn_add);
            // The add button is relabeled for remarks; each bind sets a new listener tied to this
            // row's friend, so a reused row view opens the right friend.
            btn_add.setText("备注");
            mAsynImageLoaderUtils.showLoadImage(item.getHeadimg(), iv_round, R.drawable.personal_head_img);
            btn_add.setOnClickListener(getRemarkOnClickListener(item));
            String remark = item.getRemark_name();
            // Shows the remark when it is not empty, otherwise the nickname, the same rule used
            // for the user-info table.
            if (!"".equals(remark)) {
                tv_nc.setText(remark);
            } else {
                tv_nc.setText(item.getNickname());
            }
            String sex = item.getSex();
            // Sex "0" shows the woman icon; any other value, empty included, shows the man icon.
            if ("0".equals(sex)) {
                iv_sex.setImageResource(R.drawable.friend_sex_woman_img);
            } else {
                iv_sex.setImageResource(R.drawable.friend_sex_man_img);
            }
        }

        private OnClickListener getRemarkOnClickListener(final FriendInfo item) {
            return new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the remark screen with this friend and MODIFY_REMARK, so its result
                    // comes back through onActivityResult.
                    startActivityForResult(ModifyRemarkAct.class, item, MODIFY_REMARK);
                }
            };
        }
    }
}

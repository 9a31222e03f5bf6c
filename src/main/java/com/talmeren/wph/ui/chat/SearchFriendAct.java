/*
 * Searches users by keyword and shows the results in a paged list with pull-to-refresh and
 * load-more, where each row's button sends a friend application. Paging is driven by lastId, the
 * user_id of the last loaded row, which is sent as last_id. currentPage decides whether a response
 * replaces the list or is appended to it. surplusCount, as reported by the server, decides whether
 * loading more is still allowed. The search button stores the keyword and restarts paging; refresh
 * and load-more reuse that stored keyword.
 */
package com.talmeren.wph.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.CommonAdapter;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.FriendMain;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.view.CustomListView;
import com.talmeren.wph.view.EditTextWithDel;
import com.talmeren.wph.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新好友搜索
 */
public class SearchFriendAct extends BaseActivity {

	private EditTextWithDel etDel;
	// 剩余数量
	private int surplusCount = 0;
	// 已加载的最后一条数据的标识值
	private String lastId;
	// 搜索关键字
	private String search;

	/**
	 * The adapter is given this same list, so rows are added or cleared here in place.
	 */
	private ArrayList<FriendMain.FriendInfo> listData;

	private FriendAdapter mFriendAdapter;

	private CustomListView mCustomListView;

	private TextView tv_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.search_friend_act);
		setBaseTitle("好友搜索");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		setMainBackground(R.color.light_gray);
		visibleContentView();
		initWidget();
	}

	private void initWidget() {

		listData = new ArrayList<FriendMain.FriendInfo>();
		etDel = (EditTextWithDel) findViewById(R.id.search_friend_act_etDel);
		Button btn_search = (Button) findViewById(R.id.search_friend_act_btn_search);
		mCustomListView = (CustomListView) findViewById(R.id.public_custom_listView);
		tv_empty = (TextView) findViewById(R.id.public_custom_tv_empty);

		btn_search.setOnClickListener(this);

		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts paging from the first page with an empty cursor and passes
				// false as visible.
				currentPage = 1;
				lastId = "";
				getFriendData(false, search, lastId);
			}
		});

		// 加载更多
		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// surplusCount starts at 0, so load-more before any successful response only turns
				// loading off.
				if (surplusCount > 0) {
					// 加载下一页数据
					currentPage += 1;
					// 获取新数据
					getFriendData(false, search, lastId);
				} else {
					mCustomListView.setCanLoadMore(false);
				}

			}
		});
	}

	/**
	 * 
	 * 作用：好友搜索数据请求
	 * 
	 * @param visible
	 * @param search
	 * @param userId
	 */
	private void getFriendData(final boolean visible, String search,
			String userId) {
		// The userId argument is sent as the last_id cursor and is not a user to look up.
		RequestParams params = new RequestParams();
		params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		params.put("keyword", search);
		params.put("last_id", userId);

		getJSONData(UriConfig.friendSearchUri, visible, params,
				new BaseActivity.OnLoadingDataSuccess() {

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String content) {
						CommonJson<?> re = CommonJson.fromJson(content,
								FriendMain.class);
						String responseCode = re.getResponseCode();
						if ("1".equals(responseCode)) {
							tv_empty.setVisibility(View.GONE);
							mCustomListView.setVisibility(View.VISIBLE);
							FriendMain mFriendMain = (FriendMain) re
									.getResponseData();

							// 获取好友列表数据
							List<FriendMain.FriendInfo> list = mFriendMain.getUsers();
							// 设置剩余数量
							surplusCount = mFriendMain.getSurplus();

							// 刷新数据，列表初始化
							if (currentPage == 1) {
								// The first page clears the old rows, so a refresh or a new search
								// replaces the results instead of appending to them.
								listData.clear();
								mCustomListView.onRefreshComplete();

								mCustomListView.addMoreView();
								mCustomListView.setCanLoadMore(true);
								if (list == null || list.isEmpty()) {
									tv_empty.setVisibility(View.VISIBLE);
									mCustomListView.setVisibility(View.GONE);
								}
								// 加载更多完毕
								mCustomListView.onLoadMoreComplete();
							} else {
								// 加载更多完毕
								mCustomListView.onLoadMoreComplete();
							}
							// An empty page leaves lastId unchanged, so the cursor stays on the
							// last row already shown.
							if (list != null && !list.isEmpty()) {
								// 添加到原有的数据
								listData.addAll(list);
								// If rows with user_id 10, 11 and 12 are loaded, lastId becomes
								// "12" and the next load-more sends last_id "12".
								lastId = listData.get(listData.size() - 1)
										.getUser_id();

								if (mFriendAdapter == null) {
									mFriendAdapter = new FriendAdapter(
											SearchFriendAct.this, listData,
											R.layout.search_friend_list_item);
									mCustomListView.setAdapter(mFriendAdapter);
								} else {
									mFriendAdapter
											.notifyDataSetChangedData(listData);
								}
							}
						} else {
							// 消息提示
							ToastShortMessage(respondCodeMsg(responseCode,
									re.getResponseMsg()));
							// On an error code both refresh and load-more are marked complete so
							// that neither stays spinning.
							mCustomListView.onRefreshComplete();
							mCustomListView.onLoadMoreComplete();
						}

						// 当没有数据可加载时，移除底部视图
						if (surplusCount == 0) {
							// 加载更多完毕
							mCustomListView.onLoadMoreComplete();
							// This check runs after either branch, and an error response leaves
							// surplusCount at its earlier value. A page with surplus 0 removes the
							// footer, and a later first-page response adds it back before removing
							// it again.
							mCustomListView.setCanLoadMore(false);
							mCustomListView.removeMoreView();
						}

					}

				}, "");
	}

	private class FriendAdapter extends CommonAdapter<FriendMain.FriendInfo> {

		private AsynImageLoaderUtils mAsynImageLoaderUtils;

		public FriendAdapter(Context context, List<FriendMain.FriendInfo> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
			mAsynImageLoaderUtils = new AsynImageLoaderUtils(context,
					R.drawable.personal_head_img);
		}

		@Override
		public void convert(ViewHolder helper, FriendMain.FriendInfo item, int position,
				ViewGroup parent) {

			RoundedImageView iv_round = helper
					.getView(R.id.search_friend_list_item_iv_round);
			ImageView iv_sex = helper
					.getView(R.id.search_friend_list_item_iv_sex);
			TextView tv_nc = helper
					.getView(R.id.search_friend_list_item_tv_nc);
			Button btn_add = helper
					.getView(R.id.search_friend_list_item_btn_add);
			mAsynImageLoaderUtils.showLoadImage(item.getHeadimg(), iv_round,
					R.drawable.personal_head_img);
			tv_nc.setText(item.getNickname());
			String sex = item.getSex();
			// Only sex "0" shows the woman icon; any other value, null included, shows the man
			// icon.
			if ("0".equals(sex)) {
				iv_sex.setImageResource(R.drawable.friend_sex_woman_img);
			} else {
				iv_sex.setImageResource(R.drawable.friend_sex_man_img);
			}

			// A new listener is made on each bind with the current item, so a reused row view
			// sends the user now shown in it.
			btn_add.setOnClickListener(getAddOnClickListener(item));
		}

		private View.OnClickListener getAddOnClickListener(final FriendMain.FriendInfo item) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					RequestParams params = new RequestParams();
					params.put("user_id", item.getUser_id());
					params.put("token",
							appvar.GetValue(Constants.LOGIN_TOKEN, ""));

					// This is BaseActivity's submitData, not ChatGroupAct's. Code "1" confirms the
					// application was sent, "0" calls quitProgram, and any other code or a parse
					// error shows the add-failed toast.
					submitData(UriConfig.applyFriendUri, "正在添加……", true, params,
							new BaseActivity.OnLoadingDataSuccess() {

								@Override
								public void onSuccess(String content) {
									JSONObject obj;
									try {
										obj = new JSONObject(content);
										String resultCode = obj
												.getString("responseCode");
										if ("1".equals(resultCode)) {
											ToastLongMessage("好友申请消息已经发送,等待对方确认");
										} else if ("0".equals(resultCode)) {
											quitProgram();
										} else {
											ToastShortMessage("好友添加失败");
										}
									} catch (JSONException e) {
										e.printStackTrace();
										ToastShortMessage("好友添加失败");
									}
								}

							});

				}
			};
		}
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.search_friend_act_btn_search:
			search = etDel.getText().toString();
			// Only an exactly empty string is rejected, so text made only of spaces is still
			// searched.
			if ("".equals(search)) {
				ToastShortMessage("搜索内容不能为空");
				break;
			}
			// A new search restarts the cursor from empty, on the first page.
			currentPage = 1;
			lastId = "";
			// There is no break here, so a valid search also falls through to the base handler,
			// while an empty search skips it.
			getFriendData(true, search, lastId);
		default:
			super.btnOnClick(v, true);
			break;
		}
	}
}

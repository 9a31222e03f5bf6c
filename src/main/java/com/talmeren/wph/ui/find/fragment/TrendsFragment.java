/*
 * Shows a paged list of trends fetched from the server for the owner flag passed in the arguments,
 * and keeps it in step with app broadcasts. baseOnCreateView reads the flag, resets state in
 * initWidget, loads the first page and registers UpdateReceiver, which onDestroy unregisters.
 * getData sends the owner and a cursor (the id of the last loaded item); on success a first page
 * replaces listData, a later page is appended, and load-more is switched off once the server
 * reports no surplus. Pull-to-refresh, network retry and update broadcasts all go back to page 1
 * with an empty cursor. A tapped item is kept in mTrendsInfo so that later comment and praise
 * broadcasts can edit it in place.
 */
package com.talmeren.wph.ui.find.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talmeren.wph.R;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.find.TrendsMain;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.ui.find.TrendsDetailAct;
import com.talmeren.wph.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 趋势列表页面
 * 
 * @ClassName: TrendsFragment
 * 
 */
public class TrendsFragment extends BaseTrandsFragment implements AdapterView.OnItemClickListener {

	private TrendsMain.TrendsInfo mTrendsInfo;
	private static TrendsFragment mTrendsFragment;
	private CustomListView mCustomListView;
	private ImageButton imageBtn_goTop;
	private UpdateReceiver mUpdateReceiver;

	/**
	 * Reuses one static instance: each call replaces its arguments with a bundle holding only the
	 * given flag.
	 */
	public static final TrendsFragment getInstance(String flag) {
		if (mTrendsFragment == null) {
			mTrendsFragment = new TrendsFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putString("flag", flag);
		mTrendsFragment.setArguments(bundle);
		return mTrendsFragment;
	}

	@SuppressLint("NewApi")
	@Override
	protected void baseOnCreateView(LinearLayout mView) {
		setContentLayout(R.layout.public_custom_listview);
		// Owner falls back to "0", which is also the only owner that reloads on
		// UPDATE_All_TRENDS_VIEW.
		owner = getArguments().getString("flag", "0");
		hideTitleView();
		initWidget(mView);
		// Runs after initWidget, which has just set lastId to "", so this always requests the
		// first page with the visible loading flag.
		getData(true, lastId);

		mUpdateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.UPDATE_TRENDS_VIEW);// 更新列表页面数据
		filter.addAction(Constants.UPDATE_All_TRENDS_VIEW);// 更新所有列表页面数据
		filter.addAction(Constants.UPDATE_TRENDS_DIS_COUNT);// 更新评论页面数据
		filter.addAction(Constants.ADD_TRENDS_PRAISE_COUNT);// 点赞状态
		filter.addAction(Constants.DEL_TRENDS_PRAISE_COUNT);// 取消点赞状态
		mActivity.registerReceiver(mUpdateReceiver, filter);
	}

	private void initWidget(LinearLayout mView) {
		// Resets the cursor, adapter and backing list so a recreated view starts from an empty
		// first page.
		lastId = "";
		mTrendsAdapter = null;
		listData = new ArrayList<TrendsMain.TrendsInfo>();
		mCustomListView = (CustomListView) mView.findViewById(R.id.public_custom_listView);
		imageBtn_goTop = (ImageButton) mView.findViewById(R.id.public_custom_imageBtn_goTop);
		imageBtn_goTop.setVisibility(View.GONE);
		mCustomListView.setOnItemClickListener(this);
		imageBtn_goTop.setOnClickListener(this);
		mCustomListView.setDivider(null);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				currentPage = 1;
				lastId = "";
				getData(false, lastId);
			}
		});

		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// surplusCount comes from the last response; once it is zero, further load-more
				// requests are refused.
				if (surplusCount > 0) {
					currentPage += 1;
					getData(false, lastId);
				} else {
					mCustomListView.setCanLoadMore(false);
				}
			}
		});
		mCustomListView.setOnCustomScrollListener(new CustomListView.OnCustomScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The go-top button appears once more than five rows are scrolled past; the
				// visibility checks avoid repeating setVisibility on every scroll event.
				if (firstVisibleItem > 5) {
					if (View.GONE == imageBtn_goTop.getVisibility()) {
						imageBtn_goTop.setVisibility(View.VISIBLE);
					}
				} else if (firstVisibleItem <= 5) {
					if (imageBtn_goTop.getVisibility() == View.VISIBLE) {
						imageBtn_goTop.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void getData(boolean visible, String trendsId) {
		RequestParams params = new RequestParams();
		params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		params.put("owner", owner);
		params.put("last_share_id", trendsId);
		// getInstance puts only "flag", so this is "" unless the arguments carry a "gzId" entry.
		params.put("user_id", getArguments().getString("gzId", ""));
		getJSONData(UriConfig.trendsListUri, visible, params, new BaseActivity.OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				CommonJson<?> re = CommonJson.fromJson(content, TrendsMain.class);
				String responseCode = re.getResponseCode();
				// Only response code "1" is treated as success; any other code shows a message and
				// leaves the list untouched.
				if ("1".equals(responseCode)) {
					TrendsMain mTrendsMain = (TrendsMain) re.getResponseData();
					List<TrendsMain.TrendsInfo> list = mTrendsMain.getShares();
					surplusCount = mTrendsMain.getSurplus();
					// A first page clears old rows, ends the refresh spinner, restores the footer
					// and load-more, and shows the empty view when nothing came back.
					if (currentPage == 1) {
						listData.clear();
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
						// The cursor is the id of the last row in the whole list; for example,
						// with 20 rows loaded the next page request sends the 20th row's id.
						lastId = listData.get(listData.size() - 1).getId();
						// The adapter is created lazily on the first non-empty page and only
						// notified after that.
						if (mTrendsAdapter == null) {
							mTrendsAdapter = new TrendsAdapter(mActivity, listData, R.layout.trends_list_item);
							mCustomListView.setAdapter(mTrendsAdapter);
						} else {
							mTrendsAdapter.notifyDataSetChangedData(listData);
						}
					}
				} else {
					ToastShortMessage(respondCodeMsg(responseCode, re.getResponseMsg()));
				}

				// Runs after errors too, using the previous surplusCount; on a first page with no
				// surplus it removes the footer that was just re-added.
				if (surplusCount == 0) {
					mCustomListView.onLoadMoreComplete();
					mCustomListView.setCanLoadMore(false);
					mCustomListView.removeMoreView();
				}
			}
		});
	}

	@Override
	protected void onNetworkFailure() {
		super.onNetworkFailure();
		// Stops both spinners so the user can retry after a failed request.
		mCustomListView.onRefreshComplete();
		mCustomListView.onLoadMoreComplete();
	}

	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		currentPage = 1;
		lastId = "";
		getData(false, lastId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position is one ahead of the listData index: position 1 maps to listData.get(0).
		mTrendsInfo = listData.get(position - 1);
		mTrendsInfo.setOwner(owner);

		Intent intent = new Intent(mActivity, TrendsDetailAct.class);
		intent.putExtra("intentTag", mTrendsInfo);
		intent.putExtra("discuss", false);
		setIntentClass(intent);
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.public_custom_imageBtn_goTop:
			// Scrolling is skipped while the list is empty.
			if (listData != null && !listData.isEmpty()) {
				scrollToListviewTop(mCustomListView);
			}
			break;
		}
		super.btnOnClick(v, leftBtn);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null only when baseOnCreateView never ran, so there is nothing to unregister.
		if (mUpdateReceiver != null) {
			mActivity.unregisterReceiver(mUpdateReceiver);
		}
	}

	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.UPDATE_TRENDS_VIEW.equalsIgnoreCase(intent.getAction())) {
				currentPage = 1;
				lastId = "";
				getData(false, lastId);
			} else if (Constants.UPDATE_All_TRENDS_VIEW.equalsIgnoreCase(intent.getAction())) {
				// Only the list with owner "0" reloads on a global update.
				if ("0".equals(owner)) {
					currentPage = 1;
					lastId = "";
					getData(false, lastId);
				}
			} else if (Constants.UPDATE_TRENDS_DIS_COUNT.equalsIgnoreCase(intent.getAction())) {
				// Comment and praise updates apply only to the item last opened through
				// onItemClick, editing it in place and then redrawing listData.
				if (mTrendsAdapter == null || mTrendsInfo == null) {
					return;
				}
				Object extra = intent.getSerializableExtra("info");
				if (!(extra instanceof TrendsMain.CommentInfo)) {
					return;
				}
				TrendsMain.CommentInfo info = (TrendsMain.CommentInfo) extra;
				List<TrendsMain.CommentInfo> list = mTrendsInfo.getComments();
				String flag = info.getFlag();
				// Review total: a missing list starts at "1"; otherwise the new comment takes the
				// first comment's total plus one, e.g. "4" becomes "5"; an empty list leaves it
				// unchanged.
				if (list == null) {
					list = new ArrayList<TrendsMain.CommentInfo>();
					info.setTotalReview("1");
					mTrendsInfo.setComments(list);
				} else if (list.size() > 0) {
					TrendsMain.CommentInfo oldInfo = list.get(0);
					String total = oldInfo.getTotalReview();
					if (total != null && !"".equals(total)) {
						int count = Integer.valueOf(total) + 1;
						info.setTotalReview(""+count);
					}
				}
				// Flag "0" inserts the comment at the head; any other flag removes the first
				// comment whose comment_id matches.
				if (!"0".equals(flag)) {
					for (int i = 0; i < list.size(); i++) {
						TrendsMain.CommentInfo mCommentInfo = list.get(i);
						if (mCommentInfo.getComment_id().equals(info.getComment_id())) {
							list.remove(mCommentInfo);
							break;
						}
					}
				} else {
					list.add(0, info);
				}
				mTrendsAdapter.notifyDataSetChangedData(listData);
			} else if (Constants.ADD_TRENDS_PRAISE_COUNT.equalsIgnoreCase(intent.getAction())) {
				if (mTrendsAdapter == null || mTrendsInfo == null) {
					return;
				}
				Object extra = intent.getSerializableExtra("user");
				if (!(extra instanceof TrendsMain.PraiseUser)) {
					return;
				}
				TrendsMain.PraiseUser mUser = (TrendsMain.PraiseUser) extra;
				List<TrendsMain.PraiseUser> list = mTrendsInfo.getUp();
				if (list == null) {
					list = new ArrayList<TrendsMain.PraiseUser>();
					mTrendsInfo.setUp(list);
				}
				// The user is appended and has_up is set to PRAISE.
				list.add(mUser);
				mTrendsInfo.setHas_up(PRAISE);
				mTrendsAdapter.notifyDataSetChangedData(listData);
			} else if (Constants.DEL_TRENDS_PRAISE_COUNT.equalsIgnoreCase(intent.getAction())) {
				if (mTrendsAdapter == null || mTrendsInfo == null) {
					return;
				}
				String id = intent.getStringExtra("id");
				List<TrendsMain.PraiseUser> list = mTrendsInfo.getUp();
				if (id == null || list == null || list.isEmpty()) {
					return;
				}
				// Removes only the first user whose up_user_id matches, and sets has_up to
				// CANCLE_PRAISE only when a match is found; the adapter is redrawn either way.
				for (int i = 0; i < list.size(); i++) {
					String upId = list.get(i).getUp_user_id();
					if (id.equals(upId)) {
						list.remove(i);
						mTrendsInfo.setHas_up(CANCLE_PRAISE);
						break;
					}
				}
				mTrendsAdapter.notifyDataSetChangedData(listData);
			}
		}
	}
}

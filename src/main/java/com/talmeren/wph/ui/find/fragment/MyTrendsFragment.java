/*
 * Shows a pull-to-refresh, load-more list of trends posts fetched from the trends list endpoint,
 * filtered by the owner flag passed in through getInstance. Paging is cursor based: lastId holds
 * the id of the last loaded post and is sent as last_share_id, while currentPage only decides
 * whether a response replaces or extends listData. Refresh, network retry and two update
 * broadcasts all reset to page one with an empty cursor. The load-more callback fetches the next
 * page only while the server reports remaining posts. A third broadcast appends a comment to the
 * post last opened from the list and redraws the list.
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
 * 
 * @Description： 我的动态
 */
public class MyTrendsFragment extends BaseTrandsFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Single instance reused by every getInstance call.
	 */
	private static MyTrendsFragment mMyTrendsFragment = null;
	private CustomListView mCustomListView;
	private ImageButton imageBtn_goTop;
	/**
	 * Post last opened by a click; the comment-count broadcast adds its comment to this object.
	 */
	private TrendsMain.TrendsInfo mTrendsInfo;
	/**
	 * Registered in baseOnCreateView and unregistered in onDestroy.
	 */
	private UpdateReceiver mUpdateReceiver;

	
	/**
	 * Returns the shared instance and replaces its arguments on each call with the given flag,
	 * which baseOnCreateView reads as the owner filter.
	 */
	public static final MyTrendsFragment getInstance(String flag) {
		if (mMyTrendsFragment == null) {
			mMyTrendsFragment = new MyTrendsFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putString("flag", flag);
		mMyTrendsFragment.setArguments(bundle);
		return mMyTrendsFragment;
	}

	@SuppressLint("NewApi")
	@Override
	protected void baseOnCreateView(LinearLayout mView) {
		setContentLayout(R.layout.public_custom_listview);
		// A missing flag falls back to "0".
		owner = getArguments().getString("flag", "0");
		hideTitleView();
		initWidget(mView);
		// The first load passes visible as true, while refreshes, paging and broadcasts pass
		// false; getData hands the flag to getJSONData unchanged.
		getData(true, lastId);
		mUpdateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.UPDATE_TRENDS_VIEW);
		filter.addAction(Constants.UPDATE_All_TRENDS_VIEW);
		filter.addAction(Constants.UPDATE_TRENDS_DIS_COUNT);
		mActivity.registerReceiver(mUpdateReceiver, filter);
	}

	private void initWidget(LinearLayout mView) {
		// Clearing the cursor, adapter and list makes a fresh view start from the first page with
		// a new adapter, since getData builds the adapter only when it is null.
		lastId = "";
		mTrendsAdapter = null;
		listData = new ArrayList<TrendsMain.TrendsInfo>();
		mCustomListView = (CustomListView) mView
				.findViewById(R.id.public_custom_listView);
		imageBtn_goTop = (ImageButton) mView
				.findViewById(R.id.public_custom_imageBtn_goTop);
		mCustomListView.setOnItemClickListener(this);
		imageBtn_goTop.setOnClickListener(this);
		mCustomListView.setDivider(null);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts paging: page 1 makes getData clear listData, and the
				// empty cursor asks for the list from its start.
				currentPage = 1;
				lastId = "";
				getData(false, lastId);
			}
		});

		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// surplusCount comes from the previous response; at zero the footer stops offering
				// more.
				if (surplusCount > 0) {
					currentPage++;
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
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		            int totalItemCount) {
		        // The back-to-top button appears once the first visible row is past index 5 and
		        // hides again at 5 or below, so firstVisibleItem 6 shows it and 5 hides it. The
		        // visibility checks mean setVisibility runs only once per crossing.
		        if (firstVisibleItem > 5
						&& ImageButton.GONE == imageBtn_goTop.getVisibility() ) { 
					imageBtn_goTop.setVisibility(ImageButton.VISIBLE);
				} else if (firstVisibleItem <= 5
						&& imageBtn_goTop.getVisibility() == ImageButton.VISIBLE) {
					imageBtn_goTop.setVisibility(ImageButton.GONE);
				}
		       
		    }
		});

	}

	/**
	 * @Title: getData
	 * @Description: 获取动态数据
	 */
	@SuppressWarnings({ "unchecked" })
	private void getData(boolean visible, String trendsId) {
		RequestParams params = new RequestParams();
		params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		params.put("owner", owner);
		params.put("last_share_id", trendsId);
		getJSONData(UriConfig.trendsListUri, visible, params,
				new BaseActivity.OnLoadingDataSuccess() {
					@Override
					public void onSuccess(String content) {
						CommonJson<?> re = CommonJson.fromJson(content,
								TrendsMain.class);
						String responseCode = re.getResponseCode();
						// Only response code "1" counts as success; any other code is shown as a
						// toast through respondCodeMsg.
						if ("1".equals(responseCode)) {
							TrendsMain mTrendsMain = (TrendsMain) re
									.getResponseData();
							List<TrendsMain.TrendsInfo> list = mTrendsMain.getShares();
							surplusCount = mTrendsMain.getSurplus();
							// Page one replaces the list and re-enables load-more, and an empty
							// first page shows the empty view.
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
							if (null != list && !list.isEmpty()) {
								listData.addAll(list);
								// Positions are renumbered over the whole list after each append,
								// so they match listData indexes.
								for (int i = 0; i < listData.size(); i++) {
									listData.get(i).setPosition(i);
								}
								// The last post's id becomes the cursor that the next load-more
								// sends as last_share_id.
								lastId = listData.get(listData.size() - 1)
										.getId();
								if (mTrendsAdapter == null) {
									mTrendsAdapter = new TrendsAdapter(
											mActivity, listData,
											R.layout.trends_list_item);
									mCustomListView.setAdapter(mTrendsAdapter);
								} else {
									mTrendsAdapter
											.notifyDataSetChangedData(listData);
								}
							}
						} else {
							ToastShortMessage(respondCodeMsg(responseCode,
									re.getResponseMsg()));
						}
						// Runs after both success and error codes: when nothing is left on the
						// server, the load-more footer is removed. For example, a response with
						// surplus 0 ends paging even on page one.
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
		// Ends both the refresh and load-more indicators so the list does not stay in a loading
		// state after a failed request.
		mCustomListView.onRefreshComplete();
		mCustomListView.onLoadMoreComplete();
	}
	
	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		// Retrying after a network change reloads from the first page with an empty cursor.
		currentPage = 1;
		lastId = "";
		getData(false,lastId);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position runs one ahead of listData, so position 1 opens listData.get(0). The
		// clicked post is kept in mTrendsInfo for later comment updates.
		mTrendsInfo = listData.get(position - 1);
		mTrendsInfo.setOwner(owner);
		this.setIntentClass(TrendsDetailAct.class, mTrendsInfo);
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.public_custom_imageBtn_goTop:
			// Scrolls only when there is data to scroll.
			if (listData != null && !listData.isEmpty()) {
				scrollToListviewTop(mCustomListView);
			}
			break;
		default:
			break;
		}
		super.btnOnClick(v, leftBtn);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mUpdateReceiver != null) {
			mActivity.unregisterReceiver(mUpdateReceiver);
		}
	}

	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.UPDATE_TRENDS_VIEW.equalsIgnoreCase(intent
					.getAction()) || Constants.UPDATE_All_TRENDS_VIEW.equalsIgnoreCase(intent.getAction())) {
				// Both reload actions restart from page one with an empty cursor, so a post sent
				// from SendNoteFragment appears after the reload.
				currentPage = 1;
				lastId = "";
				getData(false, lastId);
			} else if(Constants.UPDATE_TRENDS_DIS_COUNT.equals(intent
					.getAction())) {
				// The new comment goes to the last clicked post, not to a post looked up from the
				// intent; nothing happens before a post has been opened.
				if(mTrendsAdapter != null&&mTrendsInfo != null){
					TrendsMain.CommentInfo info = (TrendsMain.CommentInfo) intent.getSerializableExtra("info");
					List<TrendsMain.CommentInfo> list = mTrendsInfo.getComments();
					// A post with no comments gets a new list attached so that the comment stays
					// on the post.
					if(list == null){
						list = new ArrayList<TrendsMain.CommentInfo>();
						mTrendsInfo.setComments(list);
					}
					list.add(info);
					mTrendsAdapter.notifyDataSetChangedData(listData);
				}
			}
		}
	}
}

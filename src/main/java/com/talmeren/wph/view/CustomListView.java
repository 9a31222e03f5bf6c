/*
 * A ListView with pull-to-refresh through a header and load-more through an optional footer.
 * onTouchEvent moves through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING by changing
 * the header's top padding, and calls onRefresh on release. The footer loads more on click, or
 * when scrolling stops on the last row. It then stays busy until onLoadMoreComplete. Scroll events
 * are also forwarded to an optional custom listener. Owners must call onRefreshComplete and
 * onLoadMoreComplete to make the list respond to gestures again.
 */
package com.talmeren.wph.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeren.wph.R;

/**
 * 下拉刷新、加载更多的ListView。下拉刷新头是第0行，所以条目的position要减1；
 * 没有设置OnRefreshListener时不能下拉刷新。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * A header state of DONE means hidden by negative top padding.
	 */
	private static final int DONE = 0; // 刷新头隐藏
	private static final int PULL_TO_REFRESH = 1; // 下拉刷新
	private static final int RELEASE_TO_REFRESH = 2; // 松开刷新
	private static final int REFRESHING = 3; // 正在刷新
	/** 手指移动距离与刷新头显示高度之比 */
	private static final int RATIO = 3;

	private View mHeadView;
	private TextView tv_tips, tv_lastUpdated;
	private ProgressBar head_progressBar;
	private int mHeadHeight, mHeadPaddingTop, mHeadPaddingBottom;

	private View mEndRootView;
	private TextView tv_more;
	private ProgressBar foot_progressBar;

	private int mState = DONE;
	/**
	 * True once a drag started while the first row was visible. mStartY then holds that drag's
	 * start Y.
	 */
	private boolean isRecored;
	private int mStartY;
	/**
	 * Set by setCanLoadMore. While false, loadMore does nothing.
	 */
	private boolean mCanLoadMore = false;
	/**
	 * True from onLoadMore until onLoadMoreComplete, which blocks repeated loads.
	 */
	private boolean isLoading = false;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private OnCustomScrollListener mCustomScrollListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = inflater.inflate(R.layout.custom_listview_head, null);
		tv_tips = (TextView) mHeadView.findViewById(R.id.custom_listview_head_tv_tips);
		tv_lastUpdated = (TextView) mHeadView.findViewById(R.id.custom_listview_head_tv_lastUpdated);
		head_progressBar = (ProgressBar) mHeadView.findViewById(R.id.custom_listview_head_progressBar);
		mHeadPaddingTop = mHeadView.getPaddingTop();
		mHeadPaddingBottom = mHeadView.getPaddingBottom();
		// Measuring with UNSPECIFIED gives the header's natural height before layout, which is
		// needed to hide it.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// Top padding of its original value minus its height pushes the header fully out of view.
		setHeadPadding(mHeadPaddingTop - mHeadHeight);
		// The header is not selectable, but it still takes adapter position 0.
		addHeaderView(mHeadView, null, false);

		mEndRootView = inflater.inflate(R.layout.custom_listview_foot, null);
		tv_more = (TextView) mEndRootView.findViewById(R.id.custom_listview_foot_tv_more);
		foot_progressBar = (ProgressBar) mEndRootView.findViewById(R.id.custom_listview_foot_progressBar);
		mEndRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});

		// The list listens to its own scrolling, and the custom listener receives the same events.
		super.setOnScrollListener(this);
	}

	private void setHeadPadding(int top) {
		mHeadView.setPadding(mHeadView.getPaddingLeft(), top, mHeadView.getPaddingRight(), mHeadPaddingBottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener, touches go straight to the normal ListView handling.
		if (mRefreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecored = true;
					mStartY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				// Covers drags that began lower in the list and reached the top mid-gesture. The
				// start Y is reset there.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					mStartY = y;
				}
				if (isRecored && mState != REFRESHING) {
					// Example: with a header 60px tall, a 150px drag gives dist 50 and state
					// PULL_TO_REFRESH. A 180px drag gives 60, so RELEASE_TO_REFRESH.
					int dist = (y - mStartY) / RATIO;
					if (dist > 0 && getFirstVisiblePosition() == 0) {
						mState = dist >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						tv_tips.setText(mState == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
						setHeadPadding(mHeadPaddingTop - mHeadHeight + dist);
						// Keeps the list pinned to the top while the header grows.
						setSelection(0);
					} else if (mState != DONE) {
						mState = DONE;
						setHeadPadding(mHeadPaddingTop - mHeadHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing past the threshold shows the whole header and starts the refresh.
				// Touches cannot move it again until onRefreshComplete sets DONE.
				if (mState == RELEASE_TO_REFRESH) {
					mState = REFRESHING;
					setHeadPadding(mHeadPaddingTop);
					tv_tips.setText("正在刷新...");
					head_progressBar.setVisibility(View.VISIBLE);
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					mState = DONE;
					setHeadPadding(mHeadPaddingTop - mHeadHeight);
				}
				isRecored = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void loadMore() {
		if (mCanLoadMore && !isLoading && mLoadMoreListener != null) {
			isLoading = true;
			tv_more.setText("正在加载...");
			foot_progressBar.setVisibility(View.VISIBLE);
			mLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when the footer row is the last
		// visible one.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getFooterViewsCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
		if (mCustomScrollListener != null) {
			mCustomScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mCustomScrollListener != null) {
			mCustomScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** 刷新完成：隐藏刷新头，记下更新时间 */
	public void onRefreshComplete() {
		// Returns the header to hidden and stamps the time, so the next pull works.
		mState = DONE;
		tv_tips.setText("下拉刷新");
		head_progressBar.setVisibility(View.GONE);
		tv_lastUpdated.setText("最近更新:" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		tv_lastUpdated.setVisibility(View.VISIBLE);
		setHeadPadding(mHeadPaddingTop - mHeadHeight);
	}

	/** 加载更多完成 */
	public void onLoadMoreComplete() {
		isLoading = false;
		tv_more.setText("加载更多");
		foot_progressBar.setVisibility(View.GONE);
	}

	public void setCanLoadMore(boolean pCanLoadMore) {
		mCanLoadMore = pCanLoadMore;
	}

	/** 显示“加载更多”尾 */
	public void addMoreView() {
		// Adds the footer only when none exists, so repeated calls do not add duplicates.
		if (getFooterViewsCount() == 0) {
			addFooterView(mEndRootView, null, false);
		}
	}

	/** 去掉“加载更多”尾 */
	public void removeMoreView() {
		removeFooterView(mEndRootView);
	}

	public void setOnRefreshListener(OnRefreshListener pRefreshListener) {
		mRefreshListener = pRefreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener pLoadMoreListener) {
		mLoadMoreListener = pLoadMoreListener;
	}

	public void setOnCustomScrollListener(OnCustomScrollListener pCustomScrollListener) {
		mCustomScrollListener = pCustomScrollListener;
	}

	/** 下拉刷新 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** 列表滚动 */
	public interface OnCustomScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
}

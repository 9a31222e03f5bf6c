/*
 * Shows the users who liked one post as a paged list with pull-to-refresh and load-more. The post
 * comes from the launching intent, and its id is sent with every request along with a cursor. The
 * cursor is the user id of the last row loaded, or empty for the first page. The surplus count in
 * each response decides whether load-more stays enabled, and currentPage decides whether results
 * replace or extend the list.
 */
package com.talmeren.wph.ui.find;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.CommonAdapter;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.find.PraiseMain;
import com.talmeren.wph.entitys.find.TrendsMain;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.view.CustomListView;
import com.talmeren.wph.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class PraiseListAct extends BaseActivity implements AdapterView.OnItemClickListener
{
	private CustomListView mCustomListView;
	private TrendsMain.TrendsInfo mTrendsInfo;
	private PraiseAdapter mPraiseAdapter;
	private ArrayList<PraiseMain.PraiseInfo> listData;
	/**
	 * 加载更多时，已加载的最后一条记录的用户id
	 */
	private String lastId="";
	/** 剩余数量 */
	private int surplusCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.public_custom_listview);
		setBaseTitle("赞过的玩友");
		Button btn_left=getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		mTrendsInfo=(TrendsMain.TrendsInfo) getIntentValue();
		initWidget();
		getData(false, mTrendsInfo.getId(), lastId);
	}
	/**
	 * 初始化组件
	 */
	private void initWidget() 
	{
		listData=new ArrayList<PraiseMain.PraiseInfo>();
		mCustomListView=(CustomListView) findViewById(R.id.public_custom_listView);
		mCustomListView.setOnItemClickListener(this);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
				// Resetting both the page and the cursor makes the next response clear the list
				// and start again from the first user.
				currentPage=1;
				lastId="";
				getData(false, mTrendsInfo.getId(), lastId);
			}
		});
		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() 
		{
			@Override
			public void onLoadMore() 
			{
				// surplusCount is the remaining count from the last successful response; once it
				// is 0, no request is sent and load-more is switched off.
				if (surplusCount>0) 
				{
					currentPage++;
					getData(false, mTrendsInfo.getId(), lastId);
				}
				else 
				{
					mCustomListView.setCanLoadMore(false);
				}
			}
		});
	}
	/**
	 * 获取赞列表数据
	 */
	private void getData(boolean visible,String share_id,String userId)
	{
		RequestParams params=new RequestParams();
		params.put("token",appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		params.put("share_id",share_id);
		params.put("last_user_id",userId);
		getJSONData(UriConfig.praiseListUri, visible, params, new OnLoadingDataSuccess() 
		{
			
			@Override
			public void onSuccess(String content) 
			{
				@SuppressWarnings("unchecked")
				CommonJson<PraiseMain> re=(CommonJson<PraiseMain>) CommonJson.fromJson(content, PraiseMain.class);
				String responseCode = re.getResponseCode();
				if ("1".equals(responseCode)) 
				{
					PraiseMain mPraiseMain=re.getResponseData();
					List<PraiseMain.PraiseInfo> list = mPraiseMain.getUsers();
					surplusCount=mPraiseMain.getSurplus();
					// Page 1 means a first load or a refresh: old rows are dropped, and the footer
					// and load-more are restored before new rows are added. When this page comes
					// back empty, any existing adapter is told about the now empty list so stale
					// rows disappear.
					if (currentPage == 1) 
					{
						listData.clear();
						mCustomListView.onRefreshComplete();
						mCustomListView.addMoreView();
						mCustomListView.setCanLoadMore(true);
						if(list == null || list.isEmpty())
						{
							visibleEmptyView();
							if (mPraiseAdapter != null)
							{
								mPraiseAdapter.notifyDataSetChangedData(listData);
							}
						}
	                }
					mCustomListView.onLoadMoreComplete();
					if (list!=null && !list.isEmpty()) 
					{
						listData.addAll(list);
						// The last row's user id becomes the cursor for the next load-more; for
						// example, after two pages of 20 users the cursor is the 40th user's id.
						lastId=listData.get(listData.size()-1).getUser_id();
						// The adapter is created on the first non-empty result and shares
						// listData, so later pages only need a refresh call.
						if (mPraiseAdapter == null) 
						{
							mPraiseAdapter = new PraiseAdapter(PraiseListAct.this, listData, R.layout.praise_list_item);
							mCustomListView.setAdapter(mPraiseAdapter);
						}
						else 
						{
							mPraiseAdapter.notifyDataSetChangedData(listData);
						}
					}
				}
				else if("0".equals(responseCode))
				{
					quitProgram();
				}
				else
				{
					mCustomListView.onRefreshComplete();
					mCustomListView.onLoadMoreComplete();
					ToastShortMessage(respondCodeMsg(responseCode, re.getResponseMsg()));
				} 
				// Also reached after an error code, where surplusCount keeps its earlier value;
				// because it starts at 0, a failed first load also removes the footer.
				if(surplusCount==0)
				{
					mCustomListView.onLoadMoreComplete();
					mCustomListView.setCanLoadMore(false);
					mCustomListView.removeMoreView();
				}
			}
		});
	}
	@Override
	protected void onNetworkFailure() 
	{
		super.onNetworkFailure();
		// Stops both spinners so a failed request does not leave the list stuck in its refreshing
		// or loading state.
		mCustomListView.onRefreshComplete();
		mCustomListView.onLoadMoreComplete();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
	}
	@Override
	protected void btnOnClick(View v, boolean leftBtn) 
	{
		super.btnOnClick(v, true);
	}
	/**赞列表适配器*/
	private class PraiseAdapter extends CommonAdapter<PraiseMain.PraiseInfo>
	{
		/**头像异步加载器*/
		private AsynImageLoaderUtils mAsynImageLoaderUtils;
		/**
		 * Each adapter holds its own image loader, created with R.drawable.image_loading_icon, for
		 * the row avatars.
		 */
		public PraiseAdapter(Context context, List<PraiseMain.PraiseInfo> mDatas,
				int itemLayoutId) 
		    {
			super(context, mDatas, itemLayoutId);
			mAsynImageLoaderUtils=new AsynImageLoaderUtils(context, R.drawable.image_loading_icon);
		    }
		@Override
		public void convert(ViewHolder helper, PraiseMain.PraiseInfo item, int position,
				ViewGroup parent) 
		{
			RoundedImageView iv_round=helper.getView(R.id.praise_list_item_iv_round);
			TextView tv_nc=helper.getView(R.id.praise_list_item_tv_nc);
			TextView tv_count=helper.getView(R.id.praise_list_item_tv_count);
			TextView view=helper.getView(R.id.praise_list_item_tv_follow);
			// Binds each row's avatar from the item's head image value and sets its nickname.
			mAsynImageLoaderUtils.showLoadImage(item.getHeadimg(), iv_round, R.drawable.personal_head_img);
			tv_count.setText(Html.fromHtml("被赞"+"\t<font size='3' color =#d0051d>"+0+"</font>次"));
			tv_nc.setText(item.getNickname());
		}
	}
}

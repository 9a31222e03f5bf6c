/*
 * Holds the shared logic for fragments that list posts. TrendsAdapter fills each row from a
 * TrendsInfo: avatar, name, time, a follow or delete control, the first image, text with
 * expressions, praise avatars with a count, the first comment, and the praise button state. Clicks
 * open the detail screen, confirm and send a delete, or send a praise toggle. A praise toggle
 * changes the button at once, then rewrites the item's praise list and has_up from the server
 * reply. Subclasses supply listData and owner, which the adapter's delete and comment handlers
 * read when they run.
 */
package com.talmeren.wph.ui.find.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.talmeren.wph.entitys.find.PraiseMain;
import com.talmeren.wph.entitys.find.TrendsMain;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.ui.base.BaseFragment;
import com.talmeren.wph.ui.find.PraiseListAct;
import com.talmeren.wph.ui.find.TrendsDetailAct;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.view.CustomListView;
import com.talmeren.wph.view.face.FaceConversionUtil;
import com.talmeren.wph.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态相关碎片父类
 */
public abstract class BaseTrandsFragment extends BaseFragment {

	public static final String VisebleBtnListener = null;

	/**
	 * Sent as the op value of a praise request and stored back into the item's has_up, so "1"
	 * means praised and "0" means not praised.
	 */
	public static String PRAISE = "1";

	public static String CANCLE_PRAISE = "0";

	protected ArrayList<TrendsMain.TrendsInfo> listData;

	/**
	 * When this is "1", every row offers delete instead of follow. Comment clicks also copy it
	 * onto the item passed to the detail screen.
	 */
	protected String owner;

	protected String lastId = "";

	protected int surplusCount;

	protected TrendsAdapter mTrendsAdapter;

	
	/**
	 * Starts a smooth scroll to the top, then checks again after 100 ms. While the first visible
	 * row is still above 0, it scrolls again and rechecks every 50 ms, and it stops once the top
	 * row is showing.
	 */
	public void scrollToListviewTop(final CustomListView mListView) {
		mListView.smoothScrollToPosition(0);

		final Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mListView.getFirstVisiblePosition() > 0) {
					mListView.smoothScrollToPosition(0);
					handler.postDelayed(this, 50);
				}
			}
		}, 100);
	}
	
	/**
	 * Binds posts into rows and wires each row's comment, delete, praise and praise-count clicks.
	 * All avatars and post images go through one image loader.
	 */
	protected class TrendsAdapter extends CommonAdapter<TrendsMain.TrendsInfo>{
		/** 用以缓存头像，图片 */
		private AsynImageLoaderUtils mAsynImageLoaderUtils;

		private int screenWidth,round_head_Width;
		
		private String userId;
		
		public TrendsAdapter(Context context, List<TrendsMain.TrendsInfo> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
			
			mAsynImageLoaderUtils = new AsynImageLoaderUtils(context, R.drawable.image_loading_icon);
			
			WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
			screenWidth = wm.getDefaultDisplay().getWidth();
			
			round_head_Width=(int) getResources().getDimension(R.dimen.trends_item_round_head);
			
			// The logged-in user's id, read once when the adapter is built. It is compared with
			// each post's user_id to decide whether the row offers delete.
			userId = appvar.GetValue(Constants.LOGIN_USER_ID, "");
		}

		@Override
		public void convert(ViewHolder helper, final TrendsMain.TrendsInfo item,final int position,ViewGroup parent) {
			/**
			 * 头像加载
			 */
			RoundedImageView iv_round = helper.getView(R.id.trends_list_item_iv_round);
			
			TextView tv_nc = helper.getView(R.id.trends_list_item_tv_nc);
			TextView tv_time= helper.getView(R.id.trends_list_item_tv_time);
			TextView tv_follow = helper.getView(R.id.trends_list_item_tv_follow);
			TextView tv_delete=helper.getView(R.id.trends_list_item_tv_delete);
			
			ImageView iv_big = helper.getView(R.id.trends_list_item_iv_big);
			
			TextView tv_content = helper.getView(R.id.trends_list_item_tv_content);
			
			LinearLayout linear_praise_out = helper.getView(R.id.trends_list_item_linear_praise_out);
			LinearLayout linear_praise_head = helper.getView(R.id.trends_list_item_linear_praise_head);
			TextView tv_praiseCount = helper.getView(R.id.trends_list_item_tv_praiseCount);
			
			LinearLayout linear_discuss_out =helper.getView(R.id.trends_list_item_linear_discuss_out);
			TextView tv_discuss_name = helper.getView(R.id.trends_list_item_tv_discuss_name);
			TextView tv_discuss_content = helper.getView(R.id.trends_list_item_tv_discuss_content);
			TextView tv_discuss_count = helper.getView(R.id.trends_list_item_tv_discuss_count);
			
			/** 查看赞用户列表 */
			tv_praiseCount.setOnClickListener(getPraiseCountOnClickListener(item));
			
			LinearLayout linear_praise = helper.getView(R.id.trends_list_item_linear_praise);
			ImageView iv_praise = helper.getView(R.id.trends_list_item_iv_praise);
			TextView tv_praise = helper.getView(R.id.trends_list_item_tv_praise);
			
			LinearLayout linear_discuss = helper.getView(R.id.trends_list_item_linear_discuss);
			linear_discuss.setOnClickListener(getDiscussOnClickListener(item));
			
			linear_praise.setOnClickListener(getPraiseOnClickListener(item,iv_praise,tv_praise,linear_praise_out,linear_praise_head,tv_praiseCount));
			
			mAsynImageLoaderUtils.showLoadImage(item.getShare_user_headimg(), iv_round, R.drawable.personal_head_img);
			tv_nc.setText(item.getNickname());
			tv_time.setText(item.getCreate_time());
			// Delete replaces follow when owner is "1" or when the post belongs to the logged-in
			// user. In all other cases only follow is shown.
			if("1".equals(owner)){
				tv_follow.setVisibility(View.GONE);
				tv_delete.setVisibility(View.VISIBLE);
				tv_delete.setOnClickListener(getDeleteOnClickListener(item));
			}else{
				
				if(userId.equals(item.getUser_id())){
					tv_follow.setVisibility(View.GONE);
					tv_delete.setVisibility(View.VISIBLE);
					tv_delete.setOnClickListener(getDeleteOnClickListener(item));
				}else{
					tv_follow.setVisibility(View.VISIBLE);
					tv_delete.setVisibility(View.GONE);
				}
			}
			
			/**
			 * 图片设置
			 */
			String[] arrBig =item.getImgs();
			// Only the first image is shown. Without images the view is hidden and reset to the
			// placeholder, so a reused row does not keep another post's picture.
			if(arrBig!=null&&arrBig.length>0){
				iv_big.setVisibility(View.VISIBLE);
				mAsynImageLoaderUtils.showLoadImage(arrBig[0], iv_big, R.drawable.image_loading_icon);
			}else{
				iv_big.setVisibility(View.GONE);
				iv_big.setImageResource(R.drawable.image_loading_icon);
			}
			/**
			 * 文字表情设置
			 */
			SpannableString commentFace = FaceConversionUtil.getInstace(mContext).getExpressionString(mContext, item.getContent());
			tv_content.setText(commentFace);
			
			/**
			 * 赞布局
			 */
			List<TrendsMain.PraiseUser> praiseList = item.getUp();
			// The count shown is the size of the item's praise list, and the avatar row is rebuilt
			// from that same list.
			if(praiseList!=null&&!praiseList.isEmpty()){
				linear_praise_out.setVisibility(View.VISIBLE);
				tv_praiseCount.setText(""+praiseList.size());
				
				createPraiseView(linear_praise_head, praiseList);
			}else{
				linear_praise_out.setVisibility(View.GONE);
			}
			
			/**
			 * 评论布局
			 * 只显示第一条
			 */
			List<TrendsMain.CommentInfo> commentList = item.getComments();
			if(commentList!=null&&!commentList.isEmpty()){
				linear_discuss_out.setVisibility(View.VISIBLE);
				
				// Only the first comment is shown. The "view all" text takes its total from that
				// comment's getTotalReview.
				TrendsMain.CommentInfo mComment = commentList.get(0);
				tv_discuss_name.setText(mComment.getNickname() + ":");
				
				SpannableString comment = FaceConversionUtil.getInstace(mContext).getExpressionString(mContext, mComment.getContent());
				tv_discuss_content.setText(comment);
				
				tv_discuss_count.setText("查看全部"+mComment.getTotalReview()+"条评论");
				
			}else{
				linear_discuss_out.setVisibility(View.GONE);
			}
			
			/**
			 * 赞按钮是否被点击
			 */
			String praiseState = item.getHas_up();
			// The button's pressed look follows has_up alone: "1" shows it as praised, and
			// anything else, including null, shows it as not praised.
			if("1".equals(praiseState)){//已赞
				iv_praise.setImageResource(R.drawable.icon_record_detail_praise_pressed);
				tv_praise.setText(R.string.trends_item_already_praise);
			}else{
				iv_praise.setImageResource(R.drawable.icon_topic_praise_normal);
				tv_praise.setText(R.string.trends_item_no_praise);
			}
		}
		
		/**
		 * 评论按钮
		 */
		private View.OnClickListener getDiscussOnClickListener(final TrendsMain.TrendsInfo item){
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Copies the fragment's owner onto the item before the item is sent as the
					// "intentTag" extra. The "discuss" flag is set to true with it.
					item.setOwner(owner);
					
					Intent intent=new Intent(mActivity,TrendsDetailAct.class);
					intent.putExtra("intentTag", item);
					intent.putExtra("discuss", true);
					
					setIntentClass(intent);
				}
			};
		}

		/**
		 * 删除动态，确认后提交删除请求
		 */
		private View.OnClickListener getDeleteOnClickListener(final TrendsMain.TrendsInfo item){
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Nothing is sent until the user confirms. Confirming dismisses the dialog and
					// posts the token and share_id to the delete address.
					DialogConfirm dialog = new DialogConfirm(mActivity, "你确定要删除该条动态吗？", true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							RequestParams params = new RequestParams();
							params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
							params.put("share_id", item.getId());
							
							submitData(UriConfig.delTrendsListUri, "正在删除,请稍后…", true, params,new BaseActivity.OnLoadingDataSuccess() {
								
								@Override
								public void onSuccess(String content) {
									try {
										String responseCode = new JSONObject(content).getString("responseCode");
										// On "1", the item is removed from listData by equality
										// and the adapter is rebound to listData. A broadcast then
										// tells other post views to refresh. Other codes only show
										// a toast, and a JSON parse error is printed.
										if ("1".equals(responseCode)) {
											listData.remove(item);
											TrendsAdapter.this.notifyDataSetChangedData(listData);
											
											mActivity.sendBroadcast(new Intent(Constants.UPDATE_All_TRENDS_VIEW));
										} else if ("118".equals(responseCode)) {
											ToastShortMessage("该用户已存在");
										} else {
											ToastShortMessage("删除失败");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					});
					dialog.show();
				}
			};
		}
		
		/**
		 * 赞按钮
		 */
		private View.OnClickListener getPraiseOnClickListener(final TrendsMain.TrendsInfo item,final ImageView iv_praise,final TextView tv_praise,final LinearLayout linear_praise_out,final LinearLayout linear_praise_head,final TextView tv_praiseCount){
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The icon and label flip before the request is sent, based on the current
					// has_up. If has_up is "1" a cancel is sent, and otherwise a praise is sent.
					String praiseState =item.getHas_up();

					if("1".equals(praiseState)){//已结赞
						
						iv_praise.setImageResource(R.drawable.icon_topic_praise_normal);
						tv_praise.setText(R.string.trends_item_no_praise);
						submitPraiseData(item,CANCLE_PRAISE,item.getId(),linear_praise_out,linear_praise_head,tv_praiseCount);
					}else{
						iv_praise.setImageResource(R.drawable.icon_record_detail_praise_pressed);
						tv_praise.setText(R.string.trends_item_already_praise);
						submitPraiseData(item,PRAISE,item.getId(),linear_praise_out,linear_praise_head,tv_praiseCount);
					}
				}
			};
		}
		
		/**
		 * 赞提交提交后态
		 * @param item
		 * @param state
		 * @param share_id
		 * @param linear_praise_out
		 * @param linear_praise_head
		 * @param tv_praiseCount
		 */
		private void submitPraiseData(final TrendsMain.TrendsInfo item,final String state,String share_id,final LinearLayout linear_praise_out,final LinearLayout linear_praise_head,final TextView tv_praiseCount){
			RequestParams params = new RequestParams();
			params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN,""));
			params.put("share_id", share_id);
			// op carries PRAISE or CANCLE_PRAISE. The server's reply decides the count that is
			// finally shown.
			params.put("op", state);
			
			submitData(UriConfig.praiseUri, "", false, params,new BaseActivity.OnLoadingDataSuccess() {
				
				@Override
				public void onSuccess(String content) {
					CommonJson<?> re =CommonJson.fromJson(content, PraiseMain.SubPraise.class);
					String responseCode =re.getResponseCode();
					
					if ("1".equals(responseCode)) {
						PraiseMain.SubPraise mSubPraise = (PraiseMain.SubPraise) re.getResponseData();
						// The total count comes from the server rather than from the local list
						// size.
						int total = mSubPraise.getCount();
						
						List<TrendsMain.PraiseUser> list =item.getUp();
						// Creates and stores an empty praise list when the item has none, so the
						// add and remove steps below can run.
						if(list==null){
							list = new ArrayList<TrendsMain.PraiseUser>();
							item.setUp(list);
						}
						
						if(!PRAISE.equals(state)){
							item.setHas_up(CANCLE_PRAISE);
							// On cancel, has_up becomes "0" and only the first entry whose user id
							// matches the id in the reply is removed.
							for (int i = 0; i < list.size(); i++) {
								String id = list.get(i).getUp_user_id();
								if(id.equals(mSubPraise.getUser_id())){
									list.remove(i);
									break;
								}
							}
									
						}else{
							// On praise, a new entry built from the reply's user id and head image
							// is put at the front, so the user's avatar appears first, and has_up
							// becomes "1".
							TrendsMain.PraiseUser mUser =new TrendsMain.PraiseUser();
							mUser.setUp_user_id(mSubPraise.getUser_id());
							mUser.setUp_user_headimg(mSubPraise.getHeadimg());
							list.add(0,mUser);
							item.setHas_up(PRAISE);
						}
						
						// Redraws all rows from the updated items, then writes the server total
						// into the captured count view. For example, a total of 3 shows "3", and 0
						// hides the whole praise row.
						TrendsAdapter.this.notifyDataSetChanged();
						
						if(total>0){
							linear_praise_out.setVisibility(View.VISIBLE);
							tv_praiseCount.setText(""+total);
						}else{
							linear_praise_out.setVisibility(View.GONE);
						}
					} else if ("0".equals(responseCode)) {
						quitProgram();
					} else {
						ToastShortMessage("失败");
						// has_up is unchanged, so redrawing puts the icon and label back.
						TrendsAdapter.this.notifyDataSetChanged();
					}
				}
			});
		}
		
		
		/**
		 * 查看全部赞
		 */
		private View.OnClickListener getPraiseCountOnClickListener(final TrendsMain.TrendsInfo item){
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the praise list screen for this post through setIntentClass.
					setIntentClass(PraiseListAct.class,item);
				}
			};
		}
	}
	
	/**
	 * 布局赞人头像
	 * @param linear
	 */
	protected void createPraiseView(LinearLayout linear,List<TrendsMain.PraiseUser> list) {
		// Existing heads are removed first, so rebinding a reused row does not add duplicates. A
		// null or empty list leaves the row empty.
		if(linear.getChildCount()>0){
			linear.removeAllViews();
		}
		if(list==null||list.isEmpty()){
			return;
		}
		int width = (int) getResources().getDimension(R.dimen.praise_circle_width);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width);
		// All heads share one square LayoutParams sized from the praise_circle_width dimension,
		// with a 15 px right margin between them.
		params.rightMargin = 15;
		
		AsynImageLoaderUtils mAsynImageLoaderUtils = new AsynImageLoaderUtils(mActivity,R.drawable.image_loading_icon);
		// One oval, center-cropped avatar view is added per praise user, in list order, each
		// loaded through a loader made for this call.
		for(int i=0;i<list.size();i++){
			TrendsMain.PraiseUser mPraiseUser =list.get(i);
			String uri =mPraiseUser.getUp_user_headimg();
			RoundedImageView iv_round = new RoundedImageView(mActivity);
			iv_round.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_round.setOval(true);
			iv_round.setLayoutParams(params);
			mAsynImageLoaderUtils.showLoadImage(uri, iv_round, R.drawable.personal_head_img);
			linear.addView(iv_round);
		}
	}

}

/*
 * Shows one feed post, passed in through the intent, with its author, images, text and likers in a
 * list header, and pages its comments in the list below. onCreate reads the post and the "discuss"
 * flag, initWidget builds both header views and the list listeners, and getData loads comment
 * pages keyed by the id of the last comment held. Loaded and locally added comments share
 * listData, and setCommentData recomputes the empty hint and totals from it and surplusCount.
 * Likes, new comments and deletions are posted to the server, then update the local views and send
 * broadcasts so other screens can adjust their counts. mTrendsInfo must be set before initWidget
 * runs, because the header and every request read it.
 */
package com.talmeren.wph.ui.find;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.CommonAdapter;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.find.PraiseMain.SubPraise;
import com.talmeren.wph.entitys.find.TrendsDetailMain;
import com.talmeren.wph.entitys.find.TrendsDetailMain.CommentDetailInfo;
import com.talmeren.wph.entitys.find.TrendsDetailMain.SubComment;
import com.talmeren.wph.entitys.find.TrendsMain;
import com.talmeren.wph.entitys.find.TrendsMain.PraiseUser;
import com.talmeren.wph.entitys.find.TrendsMain.TrendsInfo;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.ui.find.fragment.BaseTrandsFragment;
import com.talmeren.wph.ui.find.picture.PothoPopuWindow;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.view.CustomListView;
import com.talmeren.wph.view.MyListView;
import com.talmeren.wph.view.face.FaceConversionUtil;
import com.talmeren.wph.view.face.FaceRelativeLayout;
import com.talmeren.wph.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 动态详情界面
 */
public class TrendsDetailAct extends BaseActivity {
	/**
	 * The post being shown. The header, every request and the report and like-list screens read
	 * it, and submitPraiseData edits its like list in place.
	 */
	private TrendsInfo mTrendsInfo;
	
	private CustomListView mCustomListView;
	private AsynImageLoaderUtils mAsynImageLoaderUtils;
	/**
	 * Created on the first successful page load or the first posted comment, whichever comes
	 * first. It is always backed by listData.
	 */
	private CommentAdapter mCommentAdapter;
	/**
	 * Every comment held locally: server pages in order, with comments posted here inserted at
	 * index 0. A successful load while currentPage is 1 clears it first.
	 */
	private ArrayList<CommentDetailInfo> listData;

	/**
	 * The server's count of comments still left after the last page loaded. Zero disables
	 * load-more, and totals are listData.size() plus this value.
	 */
	private int surplusCount;
	/**
	 * Id of the last comment in listData, sent as last_comment_id so the server returns the next
	 * page. The empty string asks for the first page.
	 */
	private String lastId = "";

	/**
	 * Set from the "discuss" extra. When true the input bar opens at once in place of the action
	 * bar.
	 */
	private boolean openDis; // 点评论

	/**
	 * Floating copy of the comment count bar, shown only once the list has scrolled past both
	 * header views.
	 */
	private LinearLayout linear_suspend;
	private TextView tv_disCount;
	private TextView tv_empty;

	/**
	 * These mirror tv_disCount and tv_empty inside the second header view, and setCommentData
	 * always updates both pairs together.
	 */
	private TextView suspend_tv_disCount;
	private TextView suspend_tv_empty;

	private FaceRelativeLayout mFaceLayout;
	private EditText et_sendmessage; // 评论框
	private LinearLayout linear_bottom;
	private LinearLayout linear_face;
	private LinearLayout linear_praise_head;
	private LinearLayout linear_praise_out;
	private TextView tv_praiseCount;

	private ImageView iv_praise;
	private TextView tv_praise;

	/**
	 * Image viewer popup. Back closes it first, and onDestroy dismisses it if it still exists.
	 */
	private PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.trends_detail_act);

		setBaseTitle("动态详情");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);

		mTrendsInfo = (TrendsInfo) getIntentValue();
		// Opening with "discuss" set lets a caller land directly in comment entry.
		openDis = getIntent().getBooleanExtra("discuss", false);

		initWidget();
		// The first load passes true for visible, while refresh and load-more pass false. lastId
		// is still empty, so the first page is requested.
		getData(true, mTrendsInfo.getId(), lastId);
	}

	private void initWidget() {
		// Built before any header, because the adapters and setCommentData all read this list.
		listData = new ArrayList<CommentDetailInfo>();
		mCustomListView = (CustomListView) findViewById(R.id.public_custom_listView);
		linear_suspend = (LinearLayout) findViewById(R.id.trends_detail_act_linear_suspend);

		tv_disCount = (TextView) findViewById(R.id.trends_detail_act_tv_disCount);
		TextView tv_order = (TextView) findViewById(R.id.trends_detail_act_tv_order);
		ImageView iv_order = (ImageView) findViewById(R.id.trends_detail_act_iv_order);
		tv_empty = (TextView) findViewById(R.id.trends_detail_act_tv_empty);

		linear_face = (LinearLayout) findViewById(R.id.trends_detail_act_linear_face);
		mFaceLayout = (FaceRelativeLayout) this
				.findViewById(R.id.chat_faceLook_FaceRelativeLayout);
		et_sendmessage = (EditText) this
				.findViewById(R.id.chat_faceLook_et_sendmessage);
		Button btn_send = (Button) this.findViewById(R.id.chat_faceLook_btn_send);
		// Send, like, comment and report clicks all go to this activity as listener and are
		// dispatched by view id in btnOnClick.
		btn_send.setOnClickListener(this);

		linear_bottom = (LinearLayout) findViewById(R.id.trends_detail_act_linear_bottom);
		LinearLayout linear_praise = (LinearLayout) findViewById(R.id.trends_detail_act_linear_praise);
		iv_praise = (ImageView) findViewById(R.id.trends_detail_act_iv_praise);
		tv_praise = (TextView) findViewById(R.id.trends_detail_act_tv_praise);
		LinearLayout linear_discuss = (LinearLayout) findViewById(R.id.trends_detail_act_linear_discuss);
		LinearLayout linear_report = (LinearLayout) findViewById(R.id.trends_detail_act_linear_report);

		linear_praise.setOnClickListener(this);
		linear_discuss.setOnClickListener(this);
		linear_report.setOnClickListener(this);

		String userId = appvar.GetValue(Constants.LOGIN_USER_ID, "");
		// Own posts hide the report entry. The id comes from stored login values, and an empty
		// string is used when none is stored.
		if (mTrendsInfo.getUser_id().equals(userId)) {
			linear_report.setVisibility(View.GONE); // 自己发布的动态不允许举报
		}
		if (openDis) {
			linear_face.setVisibility(View.VISIBLE);
			linear_bottom.setVisibility(View.GONE);
		}

		// tv_praise and iv_praise were found above, so createPraiseView, called inside
		// initHeadView, can already mark the like button. Both header views are added as not
		// selectable.
		mCustomListView.addHeaderView(initHeadView(), null, false);

		View suspendView = View.inflate(this, R.layout.trends_detail_head_suspend_view, null);
		suspend_tv_disCount = (TextView) suspendView.findViewById(R.id.trends_detail_head_suspend_tv_disCount);
		TextView suspend_tv_order = (TextView) suspendView.findViewById(R.id.trends_detail_head_suspend_tv_order);
		ImageView suspend_iv_order = (ImageView) suspendView.findViewById(R.id.trends_detail_head_suspend_iv_order);
		suspend_tv_empty = (TextView) suspendView.findViewById(R.id.trends_detail_head_suspend_tv_empty);

		suspend_tv_order.setOnClickListener(this);

		// This second header holds the in-list count bar that linear_suspend copies once scrolling
		// passes it.
		mCustomListView.addHeaderView(suspendView, null, false);
		mCustomListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting currentPage to 1 and lastId makes getData treat the reply as a fresh
				// first page: it clears listData and turns load-more back on.
				currentPage = 1;
				lastId = "";
				getData(false, mTrendsInfo.getId(), lastId);
			}
		});

		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// surplusCount comes from the last reply. For example, 12 remaining loads the next
				// page after lastId, while 0 just switches load-more off.
				if (surplusCount > 0) {
					currentPage++;
					getData(false, mTrendsInfo.getId(), lastId);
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
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When the first visible position reaches 2, for example 3 while scrolling through
				// comments, the floating bar appears. At 0 or 1 it hides again.
				if (firstVisibleItem >= 2) {
					linear_suspend.setVisibility(View.VISIBLE);
				} else {
					linear_suspend.setVisibility(View.GONE);
				}
			}
		});

	}

	private LinearLayout initHeadView() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		LinearLayout mView = (LinearLayout) mInflater.inflate(
				R.layout.trends_detail_head_view, null);
		RoundedImageView iv_round = (RoundedImageView) mView.findViewById(R.id.trends_detail_head_iv_round);
		TextView tv_nc = (TextView) mView.findViewById(R.id.trends_detail_head_tv_nc);
		TextView tv_time = (TextView) mView.findViewById(R.id.trends_detail_head_tv_time);
		TextView tv_follow = (TextView) mView.findViewById(R.id.trends_detail_head_tv_follow);
		TextView tv_delete = (TextView) mView.findViewById(R.id.trends_detail_head_tv_delete);
		MyListView mMyListView = (MyListView) mView.findViewById(R.id.trends_detail_head_MyListView);
		TextView tv_content = (TextView) mView.findViewById(R.id.trends_detail_head_tv_content);
		linear_praise_out = (LinearLayout) mView.findViewById(R.id.trends_detail_head_linear_praise_out);
		linear_praise_head = (LinearLayout) mView.findViewById(R.id.trends_detail_head_linear_praise_head);

		tv_praiseCount = (TextView) mView.findViewById(R.id.trends_detail_head_tv_praiseCount);

		// 数据
		mAsynImageLoaderUtils = new AsynImageLoaderUtils(this, R.drawable.image_loading_icon);
		// This loader is also used by PhotoAdapter and CommentAdapter to load their images.
		mAsynImageLoaderUtils.showLoadImage(mTrendsInfo.getShare_user_headimg(), iv_round, R.drawable.personal_head_img);
		tv_nc.setText(mTrendsInfo.getNickname());
		tv_time.setText(mTrendsInfo.getCreate_time());

		// An owner value of "1" swaps the follow label for a delete action on the post.
		if ("1".equals(mTrendsInfo.getOwner())) {
			tv_follow.setVisibility(View.GONE);
			tv_delete.setVisibility(View.VISIBLE);
			tv_delete.setOnClickListener(getDeleteOnClickListener());
		} else {
			tv_follow.setVisibility(View.VISIBLE);
			tv_delete.setVisibility(View.GONE);
		}

		String[] arrBig = mTrendsInfo.getImgs();
		// A null or empty image array leaves the photo list with no adapter, so no images and no
		// click handling.
		if (arrBig != null && arrBig.length > 0) {
			ArrayList<String> list = new ArrayList<String>();
			for (String str : arrBig) {
				list.add(str);
			}

			PhotoAdapter mPhotoAdapter = new PhotoAdapter(this, list,
					R.layout.trends_detail_head_item);
			mMyListView.setAdapter(mPhotoAdapter);
			mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The popup gets the whole image array plus the clicked row id. It is stored
					// in mPopupWindow so back and onDestroy can close it.
					PothoPopuWindow mPothoPopuWindow = new PothoPopuWindow(
							TrendsDetailAct.this, mTrendsInfo.getImgs(), id);
					mPopupWindow = mPothoPopuWindow.createrView();

					mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				}
			});
		}
		// 点赞人数

		List<PraiseUser> praiseList = mTrendsInfo.getUp();
		// The like count starts from the list size (0 when the post has no like list). After a like
		// or unlike it is set from the server's count.
		tv_praiseCount.setText((praiseList == null ? 0 : praiseList.size()) + "");
        tv_praiseCount.setOnClickListener(getPraiseCountOnClickListener());
		createPraiseView(praiseList);
		
		// Converts emoticon codes in the text into a SpannableString through the shared
		// FaceConversionUtil instance.
		SpannableString comment = FaceConversionUtil.getInstace(TrendsDetailAct.this).getExpressionString(TrendsDetailAct.this, mTrendsInfo.getContent());
		tv_content.setText(comment);
		
		return mView;
	}

	/**
	 * Deleting the post asks for confirmation, then posts share_id with the login token.
	 */
	private View.OnClickListener getDeleteOnClickListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogConfirm dialog = new DialogConfirm(TrendsDetailAct.this, "你确定要删除该条动态吗？", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();

						RequestParams params = new RequestParams();
						params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
						params.put("share_id", mTrendsInfo.getId());
						
						submitData(UriConfig.delTrendsListUri, "正在删除,请稍后…", true, params, new OnLoadingDataSuccess() {
							
							@Override
							public void onSuccess(String content) {
								try {
									JSONObject json = new JSONObject(content);
									String responseCode = json.getString("responseCode");
									if ("1".equals(responseCode)) {// 返回1，表示成功
										// 发送广播
										sendBroadcast(new Intent(Constants.UPDATE_TRENDS_VIEW));
										
										finish();
									} else if ("118".equals(responseCode)) { // 该用户名已经存在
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
	 * 推文详情
	 * 
	 * @param visible
	 * @param share_id
	 * @param commentId
	 */
	private void getData(boolean visible, String share_id, String commentId) {
		RequestParams params = new RequestParams();
		params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		params.put("share_id", share_id);
		// commentId is lastId, so the reply contains only comments after the last one already
		// held.
		params.put("last_comment_id", commentId);

		getJSONData(UriConfig.trendsDetailUri, visible, params,
				new OnLoadingDataSuccess() {
					@Override
					public void onSuccess(String content) {
						// The reply is parsed into a TrendsDetailMain, whose comment list and
						// surplus count drive the paging.
						CommonJson<?> re = CommonJson.fromJson(content,
								TrendsDetailMain.class);
						String responseCode = re.getResponseCode();
						if ("1".equals(responseCode)) {
							TrendsDetailMain mDetail = (TrendsDetailMain) re.getResponseData();

							List<CommentDetailInfo> list = mDetail.getComment();
							surplusCount = mDetail.getSurplus();

							// currentPage is 1 on the first load and on pull-to-refresh. Load-more
							// has already incremented it, so its replies skip this reset and
							// append.
							if (currentPage == 1) {
								listData.clear();
								mCustomListView.onRefreshComplete();
								mCustomListView.setCanLoadMore(true);
								mCustomListView.addMoreView();
							}

							mCustomListView.onLoadMoreComplete();

							// lastId moves to the last held comment. For example, after a page of
							// ids a, b, c it becomes c. An empty page leaves it as it was.
							if (null != list && !list.isEmpty()) {
								listData.addAll(list);

								int last = listData.size() - 1;
								lastId = listData.get(last).getId();
							}

							// The same list instance is handed back on later loads, so the adapter
							// sees appended pages.
							if (mCommentAdapter == null) {
								mCommentAdapter = new CommentAdapter(TrendsDetailAct.this, listData, R.layout.trends_detail_list_item);
								mCustomListView.setAdapter(mCommentAdapter);
							} else {
								mCommentAdapter.notifyDataSetChangedData(listData);
							}

						} else if ("0".equals(responseCode)) {
							// Code "0" calls quitProgram. Any other failing code shows the
							// server's message through respondCodeMsg.
							quitProgram();
						} else {
							mCustomListView.onRefreshComplete();
							ToastShortMessage(respondCodeMsg(responseCode, re.getResponseMsg()));
						}

						// Runs after every reply, including failed ones. Because surplusCount
						// starts at 0, a failed first load also switches load-more off and removes
						// the footer.
						if (surplusCount == 0) {
							mCustomListView.onLoadMoreComplete();
							mCustomListView.setCanLoadMore(false);
							mCustomListView.removeMoreView();
						}

						// Counts and the empty hint are refreshed whatever the response code was.
						setCommentData();
					}
				});
	}

	/**
	 * 评论数据格式操作
	 */
	private void setCommentData() {
		// Both empty hints follow listData only, so a post with unloaded comments and no loaded
		// ones still shows them.
		if (listData.isEmpty()) {
			tv_empty.setVisibility(View.VISIBLE);
			suspend_tv_empty.setVisibility(View.VISIBLE);
		} else {
			tv_empty.setVisibility(View.GONE);
			suspend_tv_empty.setVisibility(View.GONE);
		}

		// Both labels count what listData holds (the pages loaded so far plus comments added or
		// removed locally) and the comments the server still has after them.
		tv_disCount.setText("(共有" + (listData.size() + surplusCount) + "条评论)");
		suspend_tv_disCount.setText("(共有" + (listData.size() + surplusCount) + "条评论)");
	}

	@Override
	protected void onNetworkFailure() {
		super.onNetworkFailure();
		mCustomListView.onRefreshComplete();
		mCustomListView.onLoadMoreComplete();
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		// Back closes the topmost layer first: the image popup, then the input bar, and only then
		// the screen. The input bar swaps back to the action bar only when hideFaceView returns
		// false.
		case R.id.base_title_btn_left:
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else if (linear_face.getVisibility() == View.VISIBLE) {
				if (!mFaceLayout.hideFaceView()) {
					linear_face.setVisibility(View.GONE);
					linear_bottom.setVisibility(View.VISIBLE);
				}
			} else {
				finish();
			}
			break;
		case R.id.chat_faceLook_btn_send: // 评论
			String content = et_sendmessage.getText().toString();
			if ("".equals(content)) {
				ToastShortMessage(R.string.trends_detail_act_et_comment_empty);

				return;
			}

			// Accepted text is 5 to 255 characters. For example, "abcd" (4) is rejected and a
			// 255-character comment is sent.
			if (content.length() < 5) {
				ToastShortMessage(R.string.trends_detail_act_et_less_4);
				break;
			}

			if (content.length() > 255) {
				ToastShortMessage(R.string.trends_detail_act_et_more_255);
				break;
			}

			RequestParams params = new RequestParams();
			params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
			params.put("share_id", mTrendsInfo.getId());
			params.put("comment", content);

			// The callback captures the typed text so the new comment can be shown locally without
			// reloading.
			submitData(UriConfig.trendsCommentUri, "", true, params,
					getOnLoadingDataSuccess(content));

			break;

		case R.id.trends_detail_act_linear_praise: // 点赞
			// The current like state is read from the button label. The label and icon flip before
			// the request, and submitPraiseData flips them back if the server refuses.
			String text = tv_praise.getText().toString();
			String no_praise = getString(R.string.trends_item_no_praise);

			if (text.equals(no_praise)) {
				iv_praise.setImageResource(R.drawable.icon_record_detail_praise_pressed);
				tv_praise.setText(R.string.trends_item_already_praise);

				submitPraiseData(BaseTrandsFragment.PRAISE, "点赞");
			} else {
				iv_praise.setImageResource(R.drawable.icon_topic_praise_normal);
				tv_praise.setText(R.string.trends_item_no_praise);

				submitPraiseData(BaseTrandsFragment.CANCLE_PRAISE, "取消点赞");
			}

			break;

		case R.id.trends_detail_act_linear_discuss: // 评论
			linear_face.setVisibility(View.VISIBLE);
			linear_bottom.setVisibility(View.GONE);

			break;
		case R.id.trends_detail_act_linear_report: // 举报
			// Opens the report screen with the current post as its intent value.
			setIntentClass(ReportAct.class, mTrendsInfo);
			break;
		}

		// Runs after every case except the empty-comment return above.
		super.btnOnClick(v, leftBtn);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res ;
		
		// Back is routed through the title back button's handler, so the same close order applies,
		// and the key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(findViewById(R.id.base_title_btn_left));
            res =  true;
        } else {
        	res = super.onKeyDown(keyCode, event);
        }
        
        return res;
	}

	/**
	 * Sends a like ("op" set to PRAISE) or an unlike for this post. On success it updates the
	 * liker list, broadcasts the change and shows the server's count.
	 */
	private void submitPraiseData(final String state, final String notice) {
		RequestParams params = new RequestParams();
		params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		params.put("share_id", mTrendsInfo.getId());
		params.put("op", state);

		submitData(UriConfig.praiseUri, "", false, params,
				new OnLoadingDataSuccess() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String content) {
						CommonJson<SubPraise> re = (CommonJson<SubPraise>) CommonJson.fromJson(content, SubPraise.class);
						String responseCode = re.getResponseCode();
						if ("1".equals(responseCode)) {
							// 返回1，表示成功
							SubPraise mSubPraise = re.getResponseData();
							// 点赞人信息
							List<PraiseUser> list = mTrendsInfo.getUp();
							// A missing list is created and attached to mTrendsInfo, so later
							// calls and the header share the same instance.
							if (list == null) {
								list = new ArrayList<PraiseUser>();
								mTrendsInfo.setUp(list);
							}
							Intent intent = new Intent();
							
							// An unlike removes only the first liker whose id matches the returned
							// user id, and the broadcast carries that id.
							if (!BaseTrandsFragment.PRAISE.equals(state)) {
								intent.setAction(Constants.DEL_TRENDS_PRAISE_COUNT);
								intent.putExtra("id", mSubPraise.getUser_id());
								
								for (int i = 0; i < list.size(); i++) {
									String id = list.get(i).getUp_user_id();
									if (id.equals(mSubPraise.getUser_id())) {
										list.remove(i);
										break;
									}
								}
							} else {
								PraiseUser mUser = new PraiseUser();
								mUser.setUp_user_id(mSubPraise.getUser_id());
								mUser.setUp_user_headimg(mSubPraise.getHeadimg());
								
								// A new like puts the liker at the front, so the avatar row shows
								// the latest liker first.
								list.add(0, mUser);
								intent.setAction(Constants.ADD_TRENDS_PRAISE_COUNT);
								intent.putExtra("user", mUser);
							}
							
							// 发送广播
							sendBroadcast(intent);
							// 显示点赞人
							createPraiseView(list);
							tv_praiseCount.setText(mSubPraise.getCount() + "");
						} else if ("0".equals(responseCode)) {
							quitProgram();
						} else {
							ToastShortMessage(notice + "失败");
							// 更换点赞按钮样式
							if (BaseTrandsFragment.PRAISE.equals(state)) {
								iv_praise.setImageResource(R.drawable.icon_topic_praise_normal);
								tv_praise.setText(R.string.trends_item_no_praise);
							} else {
								iv_praise.setImageResource(R.drawable.icon_record_detail_praise_pressed);
								tv_praise.setText(R.string.trends_item_already_praise);
							}
						}

					}
				});
	}

	/**
	 * 评论提交成功
	 * 
	 * @param content
	 * @return
	 */
	private OnLoadingDataSuccess getOnLoadingDataSuccess(final String content) {
		// Handles the reply to a posted comment, with content being the text the user sent.
		return new OnLoadingDataSuccess() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String json) {
				CommonJson<SubComment> re = (CommonJson<SubComment>) CommonJson.fromJson(json, SubComment.class);
				String responseCode = re.getResponseCode();
				if ("1".equals(responseCode)) {
					SubComment sub = re.getResponseData();
					// 保存信息
					CommentDetailInfo info = new CommentDetailInfo();
					// The server's comment id and send time are combined with the stored login
					// profile, giving a row like those loaded from the server.
					info.setId(sub.getComment_id());
					info.setShare_id(mTrendsInfo.getId());
					info.setContent(content);
					info.setHeadimg(appvar.GetValue(Constants.LOGIN_HEAD, ""));
					info.setNickname(appvar.GetValue(Constants.LOGIN_NC, ""));
					info.setUser_id(appvar.GetValue(Constants.LOGIN_USER_ID, ""));
					info.setSend_time(sub.getSend_time());
					// Inserted at the top so the new comment shows first. lastId is left alone, so
					// paging still continues after the last server page.
					listData.add(0, info);
					// The adapter is still missing when no detail load has succeeded yet.
					if (mCommentAdapter == null) {
						mCommentAdapter = new CommentAdapter(TrendsDetailAct.this, listData, R.layout.trends_detail_list_item);
						mCustomListView.setAdapter(mCommentAdapter);
					} else {
						mCommentAdapter.notifyDataSetChangedData(listData);
					}
					// The input is cleared only on success, so failed text stays for another try.
					et_sendmessage.setText("");

					// 回传评论信息
					TrendsMain.CommentInfo mComment = new TrendsMain.CommentInfo();
					mComment.setFlag("0");
					mComment.setComment_id(sub.getComment_id());
					mComment.setContent(content);
					mComment.setNickname(appvar.GetValue(Constants.LOGIN_NC, ""));
					// The total sent to other screens is the size of listData after the insert plus
					// the comments not loaded yet. Flag "0" marks an added comment, and
					// deleteItemDiscuss sends "1" for a removal.
					mComment.setTotalReview((listData.size() + surplusCount) + "");

					Intent intent = new Intent(Constants.UPDATE_TRENDS_DIS_COUNT);
					intent.putExtra("info", mComment);
					sendBroadcast(intent);

				} else if ("0".equals(responseCode)) {
					quitProgram();
				} else {
					ToastShortMessage("提交失败");
				}
				
				// Called for every reply, so the count labels always match listData and
				// surplusCount.
				setCommentData();
			}
		};
	}

	// 图片列表
	private class PhotoAdapter extends CommonAdapter<String> {

		public PhotoAdapter(Context context, List<String> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(com.talmeren.wph.utils.ViewHolder helper, String item,
				int position, ViewGroup parent) {
			ImageView iv_big = helper
					.getView(R.id.trends_detail_head_item_iv_big);
			mAsynImageLoaderUtils.showLoadImage(item, iv_big,
					R.drawable.image_loading_icon);
		}

	}

	/**
	 * Binds comment rows. userId is read once when the adapter is built and decides which rows get
	 * a delete action.
	 */
	private class CommentAdapter extends CommonAdapter<CommentDetailInfo> {
		private String userId;

		public CommentAdapter(Context context, List<CommentDetailInfo> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
			userId = appvar.GetValue(Constants.LOGIN_USER_ID, "");
		}

		@Override
		public void convert(com.talmeren.wph.utils.ViewHolder helper,
				final CommentDetailInfo item, int position, ViewGroup parent) {
			RoundedImageView iv_round = helper.getView(R.id.trends_detail_list_item_iv_round);
			TextView tv_nc = helper.getView(R.id.trends_detail_list_item_tv_nc);
			TextView tv_time = helper.getView(R.id.trends_detail_list_item_tv_time);
			TextView tv_praise = helper.getView(R.id.trends_detail_list_item_tv_praise);
			ImageView iv_praise = helper.getView(R.id.trends_detail_list_item_iv_praise);
			TextView tv_delete = helper.getView(R.id.trends_detail_list_item_tv_delete);
			TextView tv_content = helper.getView(R.id.trends_detail_list_item_tv_content);

			mAsynImageLoaderUtils.showLoadImage(item.getHeadimg(), iv_round, R.drawable.personal_head_img);
			tv_nc.setText(item.getNickname());
			tv_time.setText(item.getSend_time());

			// Only comments whose user id equals the logged-in id get the delete button. The
			// listener is reattached on every bind because rows are reused.
			if (userId.equals(item.getUser_id())) {
				tv_delete.setVisibility(View.VISIBLE);
				tv_delete.setOnClickListener(getDelDisOnClickListener(item));
			} else {
				tv_delete.setVisibility(View.GONE);
			}
			SpannableString comment = FaceConversionUtil.getInstace(mContext).getExpressionString(mContext, item.getContent());
			tv_content.setText(comment);
			// 放在listView中不需要点赞
			iv_praise.setVisibility(View.INVISIBLE);
			tv_praise.setVisibility(View.INVISIBLE);
		}

		/**
		 * Each listener captures its own row item, so the confirm dialog deletes exactly that
		 * comment.
		 */
		private View.OnClickListener getDelDisOnClickListener(final CommentDetailInfo item){
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogConfirm dialog = new DialogConfirm(mContext, "您确定要删除该条评论吗？", true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							
							deleteItemDiscuss(item);
						}
					});
					dialog.show();
				
				}
			};
		}
		
		
		/**
		 * Posts the comment id. On success it removes the item from listData, refreshes the list
		 * and counts, and broadcasts flag "1" with the new total.
		 */
		private void deleteItemDiscuss(final CommentDetailInfo item) {
			RequestParams params = new RequestParams();
			params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
			params.put("comment_id", item.getId());
			
			submitData(UriConfig.delCommentUri, "正在删除,请稍后…", true, params, new OnLoadingDataSuccess() {
				
				@Override
				public void onSuccess(String content) {
					try {
						JSONObject json = new JSONObject(content);
						String responseCode = json.getString("responseCode");
						if ("1".equals(responseCode)) {// 返回1，表示成功
							// remove(Object) drops the first element equal to item. For example, 3
							// loaded and 5 remaining become a broadcast total of 2 + 5 = 7.
							listData.remove(item);
							notifyDataSetChangedData(listData);
							setCommentData();
							
							// 已经删除对应的评论
							TrendsMain.CommentInfo mComment = new TrendsMain.CommentInfo();
							mComment.setFlag("1");
							
							// If the list is now empty, the broadcast carries total "0" with blank
							// content and nickname. Otherwise it carries the deleted comment's
							// text and name.
							if (listData.isEmpty()) {
								mComment.setComment_id(item.getId());
								mComment.setContent("");
								mComment.setNickname("");
								mComment.setTotalReview("0");
							} else {
								mComment.setComment_id(item.getId());
								mComment.setContent(item.getContent());
								mComment.setNickname(item.getNickname());
								mComment.setTotalReview((listData.size() + surplusCount) + "");
							}
							
							// 减少评论数
							Intent intent = new Intent(Constants.UPDATE_TRENDS_DIS_COUNT);
							intent.putExtra("info", mComment);
							sendBroadcast(intent);
						} else if ("118".equals(responseCode)) { 	// 该用户名已经存在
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
		
	}

	/**
	 * 创建点赞人头像
	 * 
	 * @param list
	 */
	protected void createPraiseView(List<TrendsMain.PraiseUser> list) {
		if (linear_praise_head.getChildCount() > 0) {
			linear_praise_head.removeAllViews();
		}

		if (null != list && !list.isEmpty()) {
			linear_praise_out.setVisibility(View.VISIBLE);
		} else {
			linear_praise_out.setVisibility(View.GONE);
			return;
		}

		int count = list.size();

		LinearLayout.LayoutParams params;
		// Each avatar is a square whose side comes from praise_circle_width, with a 15 pixel right
		// margin between avatars.
		int width = (int) getResources().getDimension(R.dimen.praise_circle_width);
		params = new LinearLayout.LayoutParams(width, width);
		params.rightMargin = 15;
		TrendsMain.PraiseUser mPraiseUser;

		// This local loader hides the field of the same name inside this method.
		AsynImageLoaderUtils mAsynImageLoaderUtils = new AsynImageLoaderUtils(this, R.drawable.image_loading_icon);

		String uri;
		// 我是否点过赞
		String userId = appvar.GetValue(Constants.LOGIN_USER_ID, "");
		for (int i = 0; i < count; i++) {
			mPraiseUser = list.get(i);
			uri = mPraiseUser.getUp_user_headimg();

			RoundedImageView iv_round = new RoundedImageView(this);
			iv_round.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_round.setOval(true);
			iv_round.setLayoutParams(params);

			mAsynImageLoaderUtils.showLoadImage(uri, iv_round, R.drawable.personal_head_img);

			linear_praise_head.addView(iv_round);

			// If the logged-in user appears among the likers, the like button starts in the liked
			// state.
			if (userId.equals(mPraiseUser.getUp_user_id())) {
				tv_praise.setText(R.string.trends_item_already_praise);
				iv_praise.setImageResource(R.drawable.icon_record_detail_praise_pressed);
			}
		}
	}

	/**
	 * Tapping the like count opens the full liker list for this post.
	 */
	private View.OnClickListener getPraiseCountOnClickListener(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setIntentClass(PraiseListAct.class, mTrendsInfo);
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the image popup so it does not outlive the activity.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
}

/*
 * Hosts two tabs, a conversation list and a friend list, and answers friend requests that arrive
 * as contact notifications in the conversation list. The add button in the title bar opens the
 * friend search screen and is shown only on the friend tab. This activity registers itself with
 * RongIM in initOnCreate, so conversation clicks come back to onConversationClick. A contact
 * notification with valid extra data opens a two-button dialog, whose buttons call submitData to
 * post an accept or reject answer. initOnCreate sets iv_add and appvar, which the tab listeners
 * and submitData read.
 */
package com.talmeren.wph.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.dialogs.Dialog2Button;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.common.http.AsyncHttpClient;
import com.talmeren.wph.common.http.AsyncHttpResponseHandler;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.network.NetWorkUtil;
import com.talmeren.wph.ui.base.BaseGroupAct;
import com.talmeren.wph.ui.chat.fragment.FriendListFrament;
import com.talmeren.wph.utils.ApplicationVar;
import com.talmeren.wph.wxapi.WXEntryActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.TextMessage;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息/好友列表
 */
public class ChatGroupAct extends BaseGroupAct implements
		RongIM.ConversationListBehaviorListener {

	private ImageView iv_add;

	private Fragment mConversationFragment = null;

	private Fragment mFriendListFrament = null;

	// 添加好友
	private Dialog loadDialog = null;

	protected ApplicationVar appvar;

	@Override
	protected void frontInitOnCreate() {
		// Two tabs match the two radio buttons set in initOnCreate, so threeRadionChangeListener
		// never has a page to supply and returns null.
		this.TAB_COUNT = 2;
		this.PAGELIMIT = 1;
	}

	@Override
	protected void initOnCreate() {
		this.setTitleName("玩友");
		this.setOneRadioButton("消息");
		this.setTwoRadioButton("好友");
		iv_add = this.getRightAddImageView();
		iv_add.setOnClickListener(this);
		appvar = (ApplicationVar) getApplication();
		// RongIM reports conversation-list clicks to this listener, and onConversationClick
		// decides whether RongIM still handles them.
		RongIM.setConversationListBehaviorListener(this);
	}

	@Override
	protected Fragment oneRadionChangeListener() {
		// The fragment is built once and kept, so switching tabs reuses the same list instead of
		// rebuilding it.
		if (mConversationFragment == null) {
			ConversationListFragment listFragment = ConversationListFragment
					.getInstance();

			// 各会话类型均设置为非聚合显示
			Uri uri = Uri
					.parse("rong://" + getApplicationInfo().packageName)
					.buildUpon()
					.appendPath("subconversationlist")
					.appendQueryParameter(
							Conversation.ConversationType.PRIVATE.getName(),
							"false")
					.appendQueryParameter(
							Conversation.ConversationType.GROUP.getName(),
							"false")
					.appendQueryParameter(
							Conversation.ConversationType.DISCUSSION.getName(),
							"false")
					.appendQueryParameter(
							Conversation.ConversationType.APP_PUBLIC_SERVICE
									.getName(), "false")
					.appendQueryParameter(
							Conversation.ConversationType.PUBLIC_SERVICE
									.getName(), "false")
					.appendQueryParameter(
							Conversation.ConversationType.SYSTEM.getName(),
							"false")
					.build();
			// The list fragment reads the conversation types and their aggregation flags from the
			// query parameters of this uri.
			listFragment.setUri(uri);
			mConversationFragment = listFragment;
		}
		// The add button belongs to the friend tab, so the message tab hides it and
		// twoRadionChangeListener shows it again.
		iv_add.setVisibility(View.GONE);
		return mConversationFragment;

	}

	@Override
	protected Fragment twoRadionChangeListener() {
		if (mFriendListFrament == null) {
			mFriendListFrament = FriendListFrament.getInstance();
		}
		iv_add.setVisibility(View.VISIBLE);
		return mFriendListFrament;
	}

	@Override
	protected Fragment threeRadionChangeListener() {
		return null;
	}

	@Override
	protected void btnOnClick(View v) {
		switch (v.getId()) {
		case R.id.chat_main_group_act_iv_add:
			Intent intent = new Intent(this, SearchFriendAct.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
		// The base handler runs for every click, including the add button, after the switch has
		// dealt with it.
		super.btnOnClick(v);
	}

	/**
	 * Returns true only for contact notifications, which consumes the click even when the data is
	 * invalid; any other message returns false so RongIM keeps its default handling.
	 */
	@Override
	public boolean onConversationClick(Context context, View view,
			UIConversation conversation) {
		MessageContent messageContent = conversation.getMessageContent();
		if (messageContent instanceof TextMessage) {
			TextMessage textMessage = (TextMessage) messageContent;
		} else if (messageContent instanceof ContactNotificationMessage) {
			ContactNotificationMessage contactContentMessage = (ContactNotificationMessage) messageContent;
			String yqMsg = contactContentMessage.getMessage();
			// 附加数据以 $ 分隔，取第 0 项和第 5 项
			String extra = contactContentMessage.getExtra();
			if (extra != null && !"".equals(extra)) {
				// The split takes a regular expression, so the dollar sign must be escaped;
				// "a$b$c$d$e$f" gives six items, with arr[0] "a" and arr[5] "f". Trailing empty
				// items are dropped, so "a$$$$$" gives one item and reaches the error toast.
				final String[] arr = extra.split("\\$");
				if (arr.length > 5) {
					Dialog2Button dialog = new Dialog2Button(this, "添加好友",
							yqMsg, "确定", "拒绝");
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dia, int which) {
							dia.dismiss();
							// Accept sends answer "1" and reject sends "-1", both with arr[0] as
							// apply_from and arr[5] as log_id.
							submitData("添加中……", "1", arr[0], arr[5]);
						}
					});

					dialog.SetOnFinishListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							di.dismiss();
							submitData("拒绝中……", "-1", arr[0], arr[5]);
						}
					});
					dialog.show();
				} else {
					ToastShortMessage("添加好友数据错误");
				}
			} else {
				ToastShortMessage("添加好友数据错误");
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onConversationLongClick(Context context, View view,
			UIConversation conversation) {
		return false;
	}

	/**
	 * falg is sent as the answer field. With no network only a toast is shown and no request or
	 * loading dialog is made.
	 */
	protected void submitData(final String dialogMsg, final String falg,
			final String applyId, String logId) {
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(getResources().getString(
					R.string.dialog_network_error));
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("log_id", logId);
			params.put("answer", falg);
			params.put("apply_from", applyId);
			params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));

			client.post(UriConfig.addFriendUri, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							// The dialog is kept in a field so that onSuccess and onFailure, which
							// run later, can dismiss it.
							loadDialog = showLoadingDialog(dialogMsg);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							if (loadDialog != null && loadDialog.isShowing()) {
								loadDialog.dismiss();
							}
							// A null body only closes the loading dialog and shows nothing else.
							if (content != null) {
								try {
									JSONObject obj = new JSONObject(content);
									String responseCode = obj
											.getString("responseCode");
									String msg = obj.getString("responseMsg");
									if ("1".equals(responseCode)) {
										// On success, broadcasting UPDATE_FRIEND_VIEW lets other
										// screens listening for that action refresh.
										sendBroadcast(new Intent(
												Constants.UPDATE_FRIEND_VIEW));
										ToastShortMessage("成功！");
									} else if ("0".equals(responseCode)) {
										// Response code "0" shows the login-token-lost message in
										// a dialog that the user must confirm.
										DialogConfirm dialog = new DialogConfirm(
												ChatGroupAct.this,
												getString(R.string.program_login_token_lose),
												false);
										dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dia,
													int which) {
												dia.dismiss();
												sendBroadcast(new Intent(
														Constants.FINISH_MY_VIEW));
												// The finish broadcast goes out before the app
												// exits, and setIntentClass is called with
												// WXEntryActivity only after AppExit.
												ApplicationVar
														.getApplication()
														.getAppManager()
														.AppExit(
																ChatGroupAct.this,
																true);
												setIntentClass(WXEntryActivity.class);
											}
										});
										// Back cannot dismiss this dialog, so its confirm handler
										// is the only way out.
										dialog.setCancelable(false);
										dialog.show();
									} else {
										ToastShortMessage(msg);
									}
								} catch (JSONException e) {
									// A body that fails to parse is logged and shown as a failed
									// request.
									e.printStackTrace();
									ToastShortMessage(R.string.dialog_network_message);
								}
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// A failed request closes the loading dialog and shows the generic
							// network message.
							super.onFailure(error, content);
							if (loadDialog != null && loadDialog.isShowing()) {
								loadDialog.dismiss();
							}
							ToastShortMessage(R.string.dialog_network_message);
						}
					});

		}
	}

}

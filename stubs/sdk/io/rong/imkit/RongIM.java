// Stand-in for the Rong Cloud IM kit (not the real kit): connects by asking the stub chat server (POST chat/token,
// see /work/contract.md "Chat contract") whether the cloud token is valid, keeps the listeners, user infos and
// message providers the app gives it, and opens conversations with the view intent
// rong://<package>/conversation/<type>?targetId=…&title=… (nothing in this app answers it).
package io.rong.imkit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	private static final RongIM instance = new RongIM();

	private RongIM() {
	}

	public static RongIM getInstance() {
		return instance;
	}

	/** Checks the token with the stub server on a background thread; answers on the main thread. */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		RongStandIn.token = token;
		new Thread() {
			@Override
			public void run() {
				String userId = null;
				RongIMClient.ErrorCode error = null;
				try {
					JSONObject obj = RongStandIn.post("chat/token", token);
					String code = obj.optString("responseCode");
					JSONObject data = obj.optJSONObject("responseData");
					if ("1".equals(code) && data != null) {
						userId = data.optString("userId");
					} else if (!"0".equals(code)) {
						error = RongIMClient.ErrorCode.UNKNOWN;
					}
				} catch (Exception e) {
					error = RongIMClient.ErrorCode.RC_NET_UNAVAILABLE;
				}
				final String id = userId;
				final RongIMClient.ErrorCode err = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback == null) {
							return;
						}
						if (err != null) {
							callback.onError(err);
						} else if (id != null) {
							callback.onSuccess(id);
						} else {
							callback.onTokenIncorrect();
						}
					}
				});
			}
		}.start();
	}

	/** The provider must carry @ProviderTag; the conversation list then shows its summary for that message type. */
	public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
		ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
		if (tag != null) {
			synchronized (RongStandIn.templates) {
				RongStandIn.templates.put(tag.messageContent(), provider);
			}
		}
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		RongStandIn.behaviorListener = listener;
	}

	/** The conversation list asks the provider for names the cache does not hold; isCacheUserInfo keeps its answers. */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		RongStandIn.userInfoProvider = provider;
		RongStandIn.cacheUserInfo = isCacheUserInfo;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		synchronized (RongStandIn.userInfoCache) {
			RongStandIn.userInfoCache.put(userInfo.getUserId(), userInfo);
		}
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startGroupChat(Context context, String targetGroupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			// no chat screen in this app
		}
	}

	/** Return true when the click is consumed; false lets the list open the conversation. */
	public interface ConversationListBehaviorListener {

		boolean onConversationClick(Context context, View view, UIConversation conversation);

		boolean onConversationLongClick(Context context, View view, UIConversation conversation);
	}

	public interface UserInfoProvider {

		UserInfo getUserInfo(String userId);
	}
}

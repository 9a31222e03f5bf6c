// Stand-in for the Rong Cloud IM kit (not the real kit): the state that RongIM keeps (connected token, listeners,
// user infos, message providers) and the calls to the stub chat server (see /work/contract.md "Chat contract"),
// shared with ConversationListFragment. Not a member of the kit's API.
package io.rong.imkit;

import android.text.Spannable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public final class RongStandIn {

	static volatile String token;
	static volatile RongIM.ConversationListBehaviorListener behaviorListener;
	static volatile RongIM.UserInfoProvider userInfoProvider;
	static volatile boolean cacheUserInfo;
	static final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> templates = new HashMap<Class<?>, IContainerItemProvider.MessageProvider<?>>();

	private RongStandIn() {
	}

	/** The cloud token last given to RongIM.connect, or null. */
	public static String getToken() {
		return token;
	}

	public static RongIM.ConversationListBehaviorListener getBehaviorListener() {
		return behaviorListener;
	}

	/** From refreshUserInfoCache, else from the user-info provider; null when neither knows the id. */
	public static UserInfo findUserInfo(String userId) {
		synchronized (userInfoCache) {
			UserInfo info = userInfoCache.get(userId);
			if (info != null) {
				return info;
			}
		}
		RongIM.UserInfoProvider provider = userInfoProvider;
		UserInfo info = provider == null ? null : provider.getUserInfo(userId);
		if (info != null && cacheUserInfo) {
			synchronized (userInfoCache) {
				userInfoCache.put(userId, info);
			}
		}
		return info;
	}

	/** The summary from the provider registered for this content's type, or null when none is registered. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Spannable getContentSummary(MessageContent content) {
		IContainerItemProvider.MessageProvider provider;
		synchronized (templates) {
			provider = templates.get(content.getClass());
		}
		return provider == null ? null : provider.getContentSummary(content);
	}

	/** POSTs form field token to the stub server's path and returns the answer's JSON envelope. */
	public static JSONObject post(String path, String token) throws IOException, JSONException {
		URL url = new URL(System.getProperty("wph.server", "http://127.0.0.1:8080/") + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] body = ("token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8")).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return new JSONObject(buf.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}

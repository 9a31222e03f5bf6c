/*
 * Subclass of the loopj async HTTP client that keeps cookies across launches in a
 * PersistentCookieStore bound to the application context. It can also copy those cookies into the
 * WebView CookieManager, so that pages loaded for a URL share the HTTP session.
 */
package com.talmeren.wph.common.http;

import java.util.List;

import org.apache.http.cookie.Cookie;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.loopj.android.http.PersistentCookieStore;
import com.talmeren.wph.utils.ApplicationVar;

/**
 * 网络请求（android-async-http），cookie 保存在 PersistentCookieStore 中
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	private PersistentCookieStore cookieStore;

	public AsyncHttpClient() {
		super();
		cookieStore = new PersistentCookieStore(ApplicationVar.getApplication());
		setCookieStore(cookieStore);
	}

	/**
	 * 把请求保存的 cookie 同步到 WebView
	 * @param context
	 * @param url
	 * @return
	 */
	public CookieManager setWebViewCookie(Context context, String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String host = Uri.parse(url).getHost();
		List<Cookie> cookies = cookieStore.getCookies();
		for (Cookie cookie : cookies) {
			String domain = cookie.getDomain();
			// Matches the domain by suffix after dropping a leading dot; for example, a cookie for
			// .a.b is copied for host x.a.b but skipped for host c.d. Cookies without a domain, or
			// a URL without a host, are always copied.
			if (domain != null && host != null && !host.endsWith(domain.startsWith(".") ? domain.substring(1) : domain)) {
				continue;
			}
			String path = cookie.getPath() == null ? "/" : cookie.getPath();
			cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; path=" + path);
		}
		// Writes the cookies to persistent storage right away instead of waiting for the manager's
		// own sync.
		cookieManager.flush();
		return cookieManager;
	}
}

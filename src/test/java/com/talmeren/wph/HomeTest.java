/*
 * Drives the tabbed home screen end to end in Robolectric against the stub server. It covers
 * confirming exit, switching tabs, accepting an update offer and downloading the package, and
 * carrying the web session cookie into the shop page. One static controller holds the current home
 * activity: startHome creates it, and the @After hook tears it down, so each test begins with no
 * home screen alive. Helpers read the page hosted by the local activity manager and the URL last
 * loaded into a page's WebView, and wait for a shown dialog containing a given text.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.stub.StubServer;
import com.talmeren.wph.ui.BackRunService;
import com.talmeren.wph.ui.HomeGroupAct;
import com.talmeren.wph.ui.WebViewAct;
import com.talmeren.wph.ui.base.AbstractActGroup;
import com.talmeren.wph.ui.chat.ChatGroupAct;
import com.talmeren.wph.ui.find.FindGroupAct;
import com.talmeren.wph.ui.my.MyAct;
import com.talmeren.wph.utils.ApplicationVar;

public class HomeTest extends WphTestBase {

	/**
	 * Static so that the static endHomeScreen can reach it from other test classes; null whenever
	 * no home screen is alive.
	 */
	private static ActivityController<HomeGroupAct> home;

	static HomeGroupAct startHome() {
		home = Robolectric.buildActivity(HomeGroupAct.class, new Intent(ApplicationVar.getApplication(), HomeGroupAct.class));
		// setup takes the activity from create through resume and makes it visible.
		home.setup();
		shadowOf(Looper.getMainLooper()).idle(); // the first page's work, outside waitFor's time limit
		return home.get();
	}

	/** Ends the home screen (the pages keep shared fragments that a second home screen would reuse). */
	@After
	public void endHome() {
		endHomeScreen();
	}

	static void endHomeScreen() {
		if (home != null) {
			settle();
			// settle runs before destroy so queued work finishes first; clearing home makes a
			// second call do nothing.
			home.pause().stop().destroy();
			home = null;
		}
	}

	static Activity page(HomeGroupAct h) {
		return h.getLocalActivityManager().getCurrentActivity();
	}

	static String loaded(Activity webPage) {
		return shadowOf((WebView) webPage.findViewById(R.id.public_WebView)).getLastLoadedUrl();
	}

	/** The showing dialog with the given text, waiting for it. */
	static Dialog dialogWith(String text) {
		Dialog[] found = new Dialog[1];
		waitFor("dialog " + text, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Keeps the last matching dialog that is still showing; once a match is found it
				// is kept on later polls too.
				found[0] = d.isShowing() && texts(d.getWindow().getDecorView()).contains(text) ? d : found[0];
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void exitConfirmedEndsHome() throws Exception {
		signIn("home_exit");
		HomeGroupAct h = startHome();
		// exitSoftwareDialog is declared on AbstractActGroup and is called through reflection with
		// access opened.
		Method exit = AbstractActGroup.class.getDeclaredMethod("exitSoftwareDialog");
		exit.setAccessible(true);
		exit.invoke(h);
		dialogWith("您确定要退出").findViewById(R.id.dialog_base_btn_positive).performClick();
		assertTrue(h.isFinishing());
	}

	@Test
	public void tabsSwitchPages() {
		signIn("home_tabs");
		HomeGroupAct h = startHome();
		ViewGroup content = h.findViewById(R.id.home_linear_content);
		assertTrue(page(h) instanceof FindGroupAct);
		// Each row holds a radio button id, the activity class the tab should host, and a text
		// that should appear or, for web pages, the prefix of the loaded URL.
		Object[][] tabs = { { R.id.home_radioBtn_playFriend, ChatGroupAct.class, "玩友" },
				{ R.id.home_radioBtn_shop, WebViewAct.class, UriConfig.webWphUri }, { R.id.home_radioBtn_play, WebViewAct.class, UriConfig.playUri },
				{ R.id.home_radioBtn_my, MyAct.class, "我的信息" }, { R.id.home_radioBtn_find, FindGroupAct.class, "发现" } };
		for (Object[] t : tabs) {
			h.findViewById((Integer) t[0]).performClick();
			Activity p = page(h);
			assertEquals(t[1], p.getClass());
			// Only the current page's window may be attached to the content area, so switching
			// must replace the child, not add one.
			assertEquals(1, content.getChildCount());
			assertSame(p.getWindow().getDecorView(), content.getChildAt(0));
			String want = (String) t[2];
			// Web pages are checked by the URL their WebView loaded; other pages by the text
			// visible in the content area.
			waitFor(want, () -> p instanceof WebViewAct ? loaded(p).startsWith(want) : texts(content).contains(want));
		}
	}

	@Test
	public void updateOfferedAndDownloaded() throws Exception {
		signIn("home_update");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StubServer s = server();
		// The stub's version and file are swapped for this test and restored in finally, so other
		// tests see the defaults.
		String old = s.appVersion;
		byte[] oldFile = s.appFile;
		s.appVersion = "1.10.2";
		s.appFile = "NEW-APK-1.10.2".getBytes("UTF-8");
		try {
			startHome();
			// The installed version reads 1.0.0 here, so 1.10.2 counts as newer and an offer must
			// appear.
			Dialog offer = dialogWith("当前版本:1.0.0\n发现新版本:1.10.2, 是否更新?");
			offer.findViewById(R.id.dialog_base_btn_positive).performClick();
			File apk = new File(Environment.getExternalStorageDirectory(), "wph-1.10.2.apk");
			// the main looper is paused, so the file stays until the answer is handled
			for (int i = 0; i < 400 && apk.length() < s.appFile.length; i++) {
				Thread.sleep(20);
			}
			assertArrayEquals(s.appFile, Files.readAllBytes(apk.toPath()));
			// the stub's file is no APK signed like the app: it is reported, removed and not installed
			waitForToast("安装包校验失败");
			// Both toasts are expected, because the download succeeded before the package check
			// failed.
			assertTrue(ShadowToast.showedToast("文件下载成功"));
			assertFalse(apk.exists());
		} finally {
			s.appVersion = old;
			s.appFile = oldFile;
		}
	}

	@Test
	public void shopPageGetsSessionCookie() {
		StubServer.User u = signIn("home_cookie");
		HomeGroupAct h = startHome();
		// Starting home must have requested BackRunService; the test runs it by hand, since
		// Robolectric only records service starts.
		Intent service = shadowOf(ApplicationVar.getApplication()).getNextStartedService();
		assertEquals(BackRunService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(BackRunService.class, service).create().startCommand(0, 1);
		// Running the service creates a web session on the server for this user.
		waitFor("web session", () -> server().sessions.containsValue(u.user_id));
		String sid = null;
		// Finds the session id mapped to this user; if there are several, the last one iterated
		// wins.
		for (java.util.Map.Entry<String, String> e : server().sessions.entrySet()) {
			sid = e.getValue().equals(u.user_id) ? e.getKey() : sid;
		}
		h.findViewById(R.id.home_radioBtn_shop).performClick();
		String url = loaded(page(h));
		// The shop URL carries the username, type 0 and the password as query parameters.
		assertEquals(UriConfig.webWphUri + "&username=home_cookie&type=0&password=" + u.password, url);
		// The cookie store must hold this user's session id for that URL, so the page loads signed
		// in.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("WPHSESSID=" + sid));
	}
}

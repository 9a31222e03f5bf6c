package com.talmeren.wph;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.entitys.LoginMain;
import com.talmeren.wph.stub.StubServer;
import com.talmeren.wph.utils.ApplicationVar;

/** Shared set-up: one stub server per JVM (started before any app class reads wph.server), and waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class WphTestBase {

	private static StubServer server;

	protected static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	protected WphTestBase() {
		server();
		// HomeGroupAct's tabs start child activities through ActivityThread.startActivityNow, which on SDK 35 (flag
		// sandbox_activity_sdk_based_context) asks the package manager a question that Robolectric cannot answer.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive on loopj's threads). */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 8000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper until no HTTP request is under way (loopj runs each on a thread of its own) and every
	 * answer has been handled, so that none lands in a later test after its screen has ended. */
	protected static void settle() {
		waitFor("HTTP answers", () -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement e : stack) {
					if ("com.loopj.android.http.AsyncHttpRequest".equals(e.getClassName())) {
						return false;
					}
				}
			}
			return shadowOf(Looper.getMainLooper()).isIdle();
		});
	}

	protected static void waitForToast(final String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(ApplicationVar.getApplication(), cls));
	}

	/** The activity that the given one started next, waiting for it. */
	protected static Intent nextStarted(final Activity from) {
		final Intent[] found = new Intent[1];
		waitFor("next activity from " + from.getClass().getSimpleName(), () -> {
			found[0] = shadowOf(from).getNextStartedActivity();
			return found[0] != null;
		});
		return found[0];
	}

	/** The activity that the given one started for a result, taken off both of the shadow's lists: Robolectric keeps it
	 * on the started list too, where a later nextStarted would find it. */
	protected static Intent nextStartedForResult(Activity from) {
		Intent req = shadowOf(from).getNextStartedActivityForResult().intent;
		assertSame(req, shadowOf(from).getNextStartedActivity());
		return req;
	}

	/** Logs in through the server's login URL and keeps what the login screen keeps. */
	protected static StubServer.User signIn(String username) {
		StubServer.User user = server().userByName(username);
		if (user == null) {
			user = server().addUser(username, "pass123", "昵称" + username);
		}
		String body = Http.post(com.talmeren.wph.config.UriConfig.userLoginUri, "username=" + username + "&password=pass123");
		CommonJson<LoginMain> re = CommonJson.fromJson(body, LoginMain.class);
		LoginMain m = re.getResponseData();
		assertNotNull(body, m);
		ApplicationVar app = (ApplicationVar) ApplicationVar.getApplication();
		app.saveValue(Constants.LANDING_FIRST, false);
		app.saveValue(Constants.LOGIN_TOKEN, re.getResponseToken());
		app.saveValue(Constants.LOGIN_USER_NAME, m.getUsername());
		app.saveValue(Constants.LOGIN_PT_PASSWOR, "pass123");
		app.saveValue(Constants.LOGIN_TYPE, "0");
		app.saveValue(Constants.LOGIN_PASSWOR, m.getPassword());
		app.saveValue(Constants.LOGIN_SEX, m.getSex());
		app.saveValue(Constants.LOGIN_HEAD, m.getHeadimg());
		app.saveValue(Constants.LOGIN_NC, m.getNickname());
		app.saveValue(Constants.LOGIN_USER_ID, m.getUser_id());
		app.saveValue(Constants.LOGIN_CLOULD_TOKEN, m.getCloud_token());
		return user;
	}

	/** All visible texts under a view, joined by newlines. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}

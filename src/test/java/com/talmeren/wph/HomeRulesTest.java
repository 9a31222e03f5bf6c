/*
 * Checks app-wide rules against the stub server. It covers the version comparison that decides
 * whether an update dialog appears, UpYun policy signing and which uploads are accepted, whether
 * an HTTP callback survives garbage collection, and the base activity's overlays and left title
 * button. Each test signs in or starts activities through the shared test base. Results are read
 * from shown dialogs, view visibility, toasts and the files the stub server stored.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.Dialog;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.apache.http.Header;

import com.google.gson.Gson;
import com.talmeren.wph.common.http.AsyncHttpClient;
import com.talmeren.wph.common.http.AsyncHttpResponseHandler;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.AppMain;
import com.talmeren.wph.ui.my.ModifyNcAct;
import com.talmeren.wph.ui.my.MyAct;
import com.talmeren.wph.ui.my.MyInfoAct;
import com.talmeren.wph.ui.my.SetAct;
import com.talmeren.wph.utils.UpdateApp;
import com.talmeren.wph.utils.upYun.UpYunException;
import com.talmeren.wph.utils.upYun.UpYunUtils;
import com.talmeren.wph.utils.upYun.Uploader;

public class HomeRulesTest extends WphTestBase {

	/** Installed version, server version, whether an update is offered. */
	@Test
	public void updateOfferedOnlyForNewerVersion() {
		signIn("rules_version");
		SetAct set = start(SetAct.class);
		// Each row is the installed version, the server version, and a non-empty third column when
		// a dialog is expected. The rows show that parts compare as numbers. For example, 1.9.0
		// against 1.10.0 offers an update because 10 is greater than 9, though "1.10" sorts lower
		// as text. 1.2.10 against 1.2.9 offers nothing.
		String[][] cases = { { "1.9.0", "1.10.0", "offer" }, { "1.10.0", "1.9.0", "" }, { "1.9.0", "1.9.0", "" }, { "1.9.0", "1.9.1", "offer" },
				{ "1.2.10", "1.2.9", "" }, { "1.2.9", "1.2.10", "offer" }, { "2.0.0", "1.99.99", "" }, { "1.99.99", "2.0.0", "offer" } };
		for (String[] c : cases) {
			// Sets the installed versionName in Robolectric's package manager, so UpdateApp reads
			// c[0] as the current version.
			shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionName = c[0];
			AppMain m = new Gson().fromJson("{\"version\":\"" + c[1] + "\",\"down\":\"" + UriConfig.SERVER + "app/x.apk\"}", AppMain.class);
			// Clears the recorded dialogs, so getLatestDialog below is null unless this round's
			// check showed one.
			ShadowDialog.reset();
			// The false argument is the automatic check, which must show nothing when the server
			// version is not newer.
			new UpdateApp(set).judgeAppVersion(m, false);
			// Runs queued main-thread work, so any dialog the check posted is shown before it is
			// read.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			String shown = d == null ? "" : texts(d.getWindow().getDecorView());
			boolean offer = !c[2].isEmpty();
			// The expected text of the whole dialog, in view order: title, current version, new
			// version, then the two buttons.
			assertEquals(c[0] + " -> " + c[1], offer ? "提示\n当前版本:" + c[0] + "\n发现新版本:" + c[1] + ", 是否更新?\n取消\n确定\n" : "", shown);
			if (!offer) {
				new UpdateApp(set).judgeAppVersion(m, true); // the manual check says so
				shadowOf(android.os.Looper.getMainLooper()).idle();
				assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前版本是" + c[0] + "，已是最新版本，不需要更新！"));
			}
		}
	}

	@Test
	public void upYunAcceptsOnlyRightSignature() throws Exception {
		// Pins signature to a fixed digest of "abc", so any change to the hashing or hex encoding
		// fails here first.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", UpYunUtils.signature("abc"));
		// Expiry is ten minutes ahead, in seconds since the epoch, which is the unit the policy
		// stores.
		long later = System.currentTimeMillis() / 1000 + 600;
		String policy = UpYunUtils.makePolicy("/wph/headimg/rule.png", later, Constants.UPYUN_BUCKET);
		// The policy is Base64-encoded JSON; decoding it checks the bucket, expiry and save-key
		// that makePolicy wrote.
		JSONObject p = new JSONObject(new String(Base64.decode(policy, Base64.DEFAULT), StandardCharsets.UTF_8));
		assertEquals(Constants.UPYUN_BUCKET, p.getString("bucket"));
		assertEquals(later, p.getLong("expiration"));
		assertEquals("/wph/headimg/rule.png", p.getString("save-key"));
		File f = File.createTempFile("rule", ".png");
		// A few PNG-like bytes, enough to compare what the stub stores byte for byte.
		Files.write(f.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		// The accepted signature signs the policy, then "&", then the token; each refused case
		// below changes one of these parts.
		String sign = UpYunUtils.signature(policy + "&" + Constants.UPYUN_TOKEN);
		// On success, upload returns the server base joined with the save-key without its leading
		// slash.
		assertEquals(UriConfig.SERVER + "wph/headimg/rule.png", Uploader.upload(policy, sign, Constants.UPYUN_BUCKET, f.getPath()));
		assertArrayEquals(Files.readAllBytes(f.toPath()), server().file("/wph/headimg/rule.png"));
		String other = UpYunUtils.makePolicy("/wph/headimg/bad.png", later, Constants.UPYUN_BUCKET);
		String expired = UpYunUtils.makePolicy("/wph/headimg/old.png", System.currentTimeMillis() / 1000 - 1, Constants.UPYUN_BUCKET);
		// Three refusals: a wrong secret, a valid signature reused for a different policy, and a
		// correctly signed policy whose expiry is one second in the past.
		String[][] refused = { { other, UpYunUtils.signature(other + "&wrong-secret") }, { other, sign },
				{ expired, UpYunUtils.signature(expired + "&" + Constants.UPYUN_TOKEN) } };
		for (String[] r : refused) {
			try {
				Uploader.upload(r[0], r[1], Constants.UPYUN_BUCKET, f.getPath());
				fail("accepted " + r[1]);
			} catch (UpYunException expectedRefusal) {
				// refused by the server
			}
		}
		// Refused uploads must leave nothing stored under their save-keys.
		assertNull(server().file("/wph/headimg/bad.png"));
		assertNull(server().file("/wph/headimg/old.png"));
	}

	/** loopj 1.4.4 reaches a callback only through a weak reference: it must still arrive after a collection. */
	@Test
	public void answerArrivesAfterGarbageCollection() throws Exception {
		// A one-element array lets the anonymous handler store a result the test can read
		// afterwards.
		String[] got = new String[1];
		// The test keeps no reference to this handler, so only what the client holds can keep it
		// alive through the collections below.
		new AsyncHttpClient().post(UriConfig.appUpdateUri, new RequestParams(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String content) {
				got[0] = content;
			}
		});
		Thread.sleep(1500); // the answer is queued on the paused main looper meanwhile
		// Several collections with short pauses make it likely that a handler held only weakly is
		// really cleared.
		for (int i = 0; i < 3; i++) {
			System.gc();
			Thread.sleep(50);
		}
		// Passes only once onSuccess has run with a body that contains a version field.
		waitFor("answer", () -> got[0] != null && got[0].contains("\"version\""));
	}

	/**
	 * Encodes which base overlays are visible as letters in a fixed order: L for loading, E for
	 * empty, N for network. For example, only the empty view showing gives "E", and none showing
	 * gives "".
	 */
	private static String overlays(Activity a) {
		String s = "";
		int[] ids = { R.id.base_linear_loading, R.id.base_linear_empty, R.id.base_linear_network };
		for (int i = 0; i < ids.length; i++) {
			s += a.findViewById(ids[i]).getVisibility() == View.VISIBLE ? "LEN".charAt(i) : "";
		}
		return s;
	}

	@Test
	public void baseOverlaysAndLeftButton() {
		signIn("rules_base");
		MyAct my = start(MyAct.class);
		// Each call must leave only its own overlay visible and hide the previous one;
		// visibleContentView hides all three.
		String[][] calls = { { "visibleLoadingView", "L" }, { "visibleEmptyView", "E" }, { "visibleNetworkView", "N" }, { "visibleContentView", "" },
				{ "visibleEmptyView", "E" }, { "visibleLoadingView", "L" } };
		for (String[] c : calls) {
			// visibleNetworkView takes an Object parameter, so reflection needs that parameter
			// type given explicitly.
			if (c[0].equals("visibleNetworkView")) {
				ReflectionHelpers.callInstanceMethod(my, c[0], ClassParameter.from(Object.class, "断网了"));
			} else {
				ReflectionHelpers.callInstanceMethod(my, c[0]);
			}
			assertEquals(c[0], c[1], overlays(my));
		}
		TextView error = my.findViewById(R.id.view_network_error_tv_error);
		// An empty message keeps the earlier text rather than clearing it, as the assertion below
		// shows.
		ReflectionHelpers.callInstanceMethod(my, "visibleNetworkView", ClassParameter.from(Object.class, ""));
		assertEquals("断网了", error.getText().toString());
		// A string resource id passed as the Object is resolved to that resource's text.
		ReflectionHelpers.callInstanceMethod(my, "visibleNetworkView", ClassParameter.from(Object.class, R.string.dialog_network_timeOut));
		assertEquals(my.getString(R.string.dialog_network_timeOut), error.getText().toString());
		// left button: finishes only where btnOnClick passes true up (MyAct passes its own false through)
		my.findViewById(R.id.base_title_btn_left).performClick();
		assertFalse(my.isFinishing());
		MyInfoAct info = start(MyInfoAct.class);
		info.findViewById(R.id.base_title_btn_left).performClick();
		assertTrue(info.isFinishing());
		// On ModifyNcAct, an empty nickname is refused with a toast and the screen stays open, but
		// the left button still finishes it.
		ModifyNcAct nc = start(ModifyNcAct.class);
		((TextView) nc.findViewById(R.id.modify_nc_act_etDel_nc)).setText("");
		nc.findViewById(R.id.base_title_tv_right_submit).performClick();
		waitForToast(nc.getString(R.string.my_datum_tv_nc_empty));
		assertFalse(nc.isFinishing());
		nc.findViewById(R.id.base_title_btn_left).performClick();
		assertTrue(nc.isFinishing());
	}
}

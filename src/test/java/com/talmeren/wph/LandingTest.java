/*
 * Runs the landing flows against the stub server and checks both sides: the screen started next,
 * values saved in the app's preferences, and the stub's users, tokens and SMS codes. Static
 * helpers type into and click views, run a screen the login screen started for a result and hand
 * the result back, and fetch the SMS code the server issued. A login counts as successful when the
 * saved token maps to the expected user on the server.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.ui.HomeGroupAct;
import com.talmeren.wph.ui.landing.ForgetPasswordAct;
import com.talmeren.wph.ui.landing.ModifyPasswordAct;
import com.talmeren.wph.ui.landing.RegisterAct;
import com.talmeren.wph.ui.landing.RegisterDatumAct;
import com.talmeren.wph.ui.my.SetAct;
import com.talmeren.wph.utils.ApplicationVar;
import com.talmeren.wph.wxapi.WXEntryActivity;

/** Landing screens: log in (name/password, WeChat), register (SMS, profile form), forgotten and changed password, log out. */
public class LandingTest extends WphTestBase {

	static ApplicationVar app() {
		// The application instance, cast to ApplicationVar for its GetValue and saveValue
		// preference calls.
		return (ApplicationVar) ApplicationVar.getApplication();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks log in and checks the home screen opens with a token the server knows for that user. */
	static void loginOpensHome(WXEntryActivity login, String username) {
		click(login, R.id.landing_act_btn_landing);
		// The login screen must start HomeGroupAct, and the saved token must then be one the
		// server maps to this user's id.
		assertEquals(HomeGroupAct.class.getName(), nextStarted(login).getComponent().getClassName());
		String token = app().GetValue(Constants.LOGIN_TOKEN, "");
		assertEquals(server().userByName(username).user_id, server().tokens.get(token));
	}

	/** Runs the screen that the login screen started for a result and hands its result back. */
	static Activity runForResult(WXEntryActivity login, Class<? extends Activity> cls) {
		Intent req = nextStartedForResult(login);
		assertEquals(cls.getName(), req.getComponent().getClassName());
		// Starts the requested screen with the exact Intent the login screen sent, so its extras
		// match.
		return start(cls, req);
	}

	static void giveBack(WXEntryActivity login, Activity screen) {
		waitFor("screen done", screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// Delivers the result to the login screen as the system would, using the screen's starting
		// intent as the request.
		shadowOf(login).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
	}

	/** Asks for the SMS code and waits until the server has sent it. */
	static String smsCode(Activity a, int mobileId, int buttonId, String mobile) {
		type(a, mobileId, mobile);
		click(a, buttonId);
		// The stub records codes per mobile number, and the code is read from there.
		waitFor("SMS code", () -> server().lastSmsCode(mobile) != null);
		return server().lastSmsCode(mobile);
	}

	@Test
	public void loginWithNameAndPassword() {
		server().addUser("t1_login", "pass123", "登录者");
		WXEntryActivity login = start(WXEntryActivity.class);
		// An empty user name, then an empty password, then a wrong password are each refused with
		// a toast before the correct login.
		click(login, R.id.landing_act_btn_landing);
		waitForToast(login.getString(R.string.landing_et_user_is_empty));
		type(login, R.id.landing_act_etDel_user, "t1_login");
		click(login, R.id.landing_act_btn_landing);
		waitForToast(login.getString(R.string.landing_et_password_is_empty));
		type(login, R.id.landing_act_etDel_pass, "wrong99");
		click(login, R.id.landing_act_btn_landing);
		waitForToast("账号或者密码错误！");
		type(login, R.id.landing_act_etDel_pass, "pass123");
		loginOpensHome(login, "t1_login");
		assertEquals("t1_login", app().GetValue(Constants.LOGIN_USER_NAME, ""));
		// The default "x" tells an empty saved password apart from a missing one: the password
		// must be stored as empty.
		assertEquals("", app().GetValue(Constants.LOGIN_PT_PASSWOR, "x")); // 记住密码 not ticked
	}

	@Test
	public void weChatLoginEndsOnHome() {
		server().addWxCode("t1-wx-code", "t1-union", "微信T1", 2);
		// Simulates WeChat returning to WXEntryActivity with error code 0 and an auth code the
		// stub knows.
		Intent fromWeChat = new Intent(app(), WXEntryActivity.class)
				.putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", "t1-wx-code");
		WXEntryActivity login = start(WXEntryActivity.class, fromWeChat);
		assertEquals(HomeGroupAct.class.getName(), nextStarted(login).getComponent().getClassName());
		String userId = server().tokens.get(app().GetValue(Constants.LOGIN_TOKEN, ""));
		assertEquals("t1-union", server().userById(userId).unionid);
		// A LOGIN_TYPE of "1" goes with this WeChat login, and the nickname comes from the stub's
		// WeChat profile.
		assertEquals("1", app().GetValue(Constants.LOGIN_TYPE, ""));
		assertEquals("微信T1", app().GetValue(Constants.LOGIN_NC, ""));
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		String mobile = "13710010001";
		WXEntryActivity login = start(WXEntryActivity.class);
		click(login, R.id.landing_act_tv_register);
		Activity reg = runForResult(login, RegisterAct.class);
		String code = smsCode(reg, R.id.register_datum_act_etDel_moble, R.id.register_btn_get_provingCode, mobile);
		type(reg, R.id.register_act_etDel_yzCode, code);
		type(reg, R.id.register_act_etDel_nc, "新人");
		type(reg, R.id.register_act_etDel_pass, "secret1");
		type(reg, R.id.register_act_etDel_confirm_pass, "secret1");
		click(reg, R.id.register_btn_next);
		giveBack(login, reg);
		// After registration, the login screen shows the new mobile number as the user name,
		// filled in from the returned result.
		assertEquals(mobile, ((TextView) login.findViewById(R.id.landing_act_etDel_user)).getText().toString());
		type(login, R.id.landing_act_etDel_pass, "secret1");
		loginOpensHome(login, mobile);
	}

	@Test
	public void registerThroughProfileForm() {
		RegisterDatumAct reg = start(RegisterDatumAct.class);
		type(reg, R.id.register_datum_act_etDel_userName, "t1_datum");
		type(reg, R.id.register_datum_act_etDel_nc, "资料用户");
		type(reg, R.id.register_datum_act_etDel_pass, "secret2");
		type(reg, R.id.register_datum_act_etDel_confirm_pass, "secret2");
		click(reg, R.id.register_datum_act_btn_register);
		waitFor("registered", reg::isFinishing);
		// The profile form returns the chosen user name to its caller, and the server stores the
		// nickname.
		assertEquals("t1_datum", shadowOf(reg).getResultIntent().getStringExtra("userName"));
		assertEquals("资料用户", server().userByName("t1_datum").nickname);
	}

	@Test
	public void forgottenPasswordThenNewOneLogsIn() {
		String mobile = "13710010002";
		server().addUser(mobile, "oldpass1", "忘记者");
		WXEntryActivity login = start(WXEntryActivity.class);
		click(login, R.id.landing_act_tv_losePassword);
		Activity forget = runForResult(login, ForgetPasswordAct.class);
		String code = smsCode(forget, R.id.forget_password_act_etDel_mobile, R.id.forget_password_btn_get_provingCode, mobile);
		type(forget, R.id.forget_password_act_etDel_yzCode, code);
		type(forget, R.id.forget_password_et_new_pass, "newpass1");
		type(forget, R.id.forget_password_et_confirm, "newpass1");
		click(forget, R.id.forget_password_btn_modify);
		giveBack(login, forget);
		loginOpensHome(login, mobile);
	}

	@Test
	public void changePassword() {
		signIn("t1_modify");
		app().saveValue(Constants.KEY_LANDING_ISREMEMBER, false); // logged in without 记住密码: no local copy
		app().saveValue(Constants.LOGIN_PT_PASSWOR, "");
		ModifyPasswordAct act = start(ModifyPasswordAct.class);
		type(act, R.id.modify_password_act_etDel_old_pass, "wrong99");
		type(act, R.id.modify_password_et_new_pass, "changed1");
		type(act, R.id.modify_password_et_confirm, "changed1");
		click(act, R.id.modify_password_btn_modify);
		// A wrong old password fails; the same screen then succeeds with pass123.
		waitForToast("密码修改失败");
		type(act, R.id.modify_password_act_etDel_old_pass, "pass123");
		click(act, R.id.modify_password_btn_modify);
		waitForToast("密码修改成功");
		// No local copy is written after the change, because remembering is switched off.
		assertEquals("", app().GetValue(Constants.LOGIN_PT_PASSWOR, "x"));
		// The new password is checked against the server directly, outside the app.
		String body = Http.post(UriConfig.userLoginUri, "username=t1_modify&password=changed1");
		assertTrue(body, body.contains("\"responseCode\":\"1\""));
	}

	@Test
	public void logOutEndsOnLoginAndDropsToken() {
		signIn("t1_logout");
		String token = app().GetValue(Constants.LOGIN_TOKEN, "");
		SetAct set = start(SetAct.class);
		ListView list = set.findViewById(R.id.public_custom_listView);
		list.performItemClick(null, 4, 4); // header + 注销登录
		// Confirms the logout dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_btn_positive).performClick();
		assertEquals(WXEntryActivity.class.getName(), nextStarted(set).getComponent().getClassName());
		// The server drops the token asynchronously, so the test waits for it.
		waitFor("server drops token", () -> !server().tokens.containsKey(token));
		// The defaults "x" and true make a value that was not cleared fail these assertions.
		assertEquals("", app().GetValue(Constants.LOGIN_USER_NAME, "x"));
		assertFalse(app().GetValue(Constants.KEY_LANDING_ISREMEMBER, true));
	}
}

/*
 * Robolectric tests for two screens under the "我" tab: the new-message toggles, checked against
 * the values that ApplicationVar stores, and the mobile binding screen, which is driven through
 * the stub server's SMS codes for a bind and then an unbind. The confirmWithCode helper runs the
 * code request, entry and confirm steps that both passes need. Before calling it, the mobile field
 * must already hold the number, and the server must hold no older code for that number.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import android.widget.TextView;

import com.talmeren.wph.config.Constants;
import com.talmeren.wph.stub.StubServer;
import com.talmeren.wph.ui.my.BingdingMoblieAct;
import com.talmeren.wph.ui.my.NewMessageAct;
import com.talmeren.wph.utils.ApplicationVar;

/** "我" screens: new-message settings, bind and unbind a mobile. */
public class MyMoreTest extends WphTestBase {

	/**
	 * Casts the global application to ApplicationVar so the tests can read stored settings through
	 * GetValue.
	 */
	static ApplicationVar app() {
		return (ApplicationVar) ApplicationVar.getApplication();
	}

	@Test
	public void newMessageTogglesAreSavedAndReadBack() {
		NewMessageAct a = start(NewMessageAct.class);
		a.findViewById(R.id.new_message_act_ToggleBtn_voice).performClick();
		assertFalse(app().GetValue(Constants.NEW_MESSAGE_VOICE, true));
		assertEquals(true, app().GetValue(Constants.NEW_MESSAGE_SHAKE, true));
		a.finish();
		// On restart voice shows off and shake on: one more tap turns each the other way.
		a = start(NewMessageAct.class);
		a.findViewById(R.id.new_message_act_ToggleBtn_voice).performClick();
		a.findViewById(R.id.new_message_act_ToggleBtn_shake).performClick();
		// Each default here is the opposite of the expected value (false for voice, true for
		// shake), so an assertion passes only if its key was actually written.
		assertEquals(true, app().GetValue(Constants.NEW_MESSAGE_VOICE, false));
		assertFalse(app().GetValue(Constants.NEW_MESSAGE_SHAKE, true));
	}

	/** Asks for a code on the screen, types it and confirms; waits for the screen to close. */
	static void confirmWithCode(BingdingMoblieAct a, String mobile) {
		a.findViewById(R.id.bingding_mobile_act_btn_get_provingCode).performClick();
		// The code comes from the stub server rather than the screen; the wait covers the request
		// being asynchronous.
		waitFor("SMS code", () -> server().lastSmsCode(mobile) != null);
		((TextView) a.findViewById(R.id.bingding_mobile_act_etDel_yzCode)).setText(server().lastSmsCode(mobile));
		a.findViewById(R.id.bingding_mobile_act_btn_modify).performClick();
		// isFinishing turning true shows that the server accepted the code and the screen closed
		// itself.
		waitFor("bound", a::isFinishing);
	}

	@Test
	public void bindThenUnbindMobile() {
		StubServer.User me = signIn("t5_bind");
		String mobile = "13900005501";
		BingdingMoblieAct a = start(BingdingMoblieAct.class);
		assertEquals("绑定手机", ((TextView) a.findViewById(R.id.base_title_tv_name)).getText().toString());
		((TextView) a.findViewById(R.id.bingding_mobile_act_et_mobile)).setText(mobile);
		confirmWithCode(a, mobile);
		waitForToast("绑定成功");
		assertEquals(mobile, me.mobile);
		// Removing the bind code under the server's lock makes the second confirmWithCode wait for
		// a fresh code instead of finding the old one at once.
		synchronized (server()) {
			server().lastSms.remove(mobile);
		}
		// Reopened after binding, the screen is in unbind mode: the field holds the bound number
		// and is disabled, and the title changes.
		a = start(BingdingMoblieAct.class);
		TextView field = a.findViewById(R.id.bingding_mobile_act_et_mobile);
		assertEquals(mobile, field.getText().toString());
		assertFalse(field.isEnabled());
		assertEquals("解除绑定手机", ((TextView) a.findViewById(R.id.base_title_tv_name)).getText().toString());
		confirmWithCode(a, mobile);
		waitForToast("解除绑定成功");
		// After unbinding, both the server user and the saved LOGIN_MOBILE hold an empty string;
		// the "x" default makes an absent key fail the check.
		assertEquals("", me.mobile);
		assertEquals("", app().GetValue(Constants.LOGIN_MOBILE, "x"));
	}
}

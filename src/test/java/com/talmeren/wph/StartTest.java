/*
 * Checks where StartAct sends the user. With nothing stored it starts SplashAct, whose next screen
 * is the WXEntryActivity login page; with an account remembered through signIn it goes straight to
 * HomeGroupAct. Each step is started from the intent the previous screen recorded.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;

import com.talmeren.wph.ui.HomeGroupAct;
import com.talmeren.wph.ui.landing.SplashAct;
import com.talmeren.wph.ui.landing.StartAct;
import com.talmeren.wph.wxapi.WXEntryActivity;

public class StartTest extends WphTestBase {

	@Test
	public void firstRunOpensSplashThenLogin() {
		StartAct start = start(StartAct.class);
		Intent splash = nextStarted(start);
		assertEquals(SplashAct.class.getName(), splash.getComponent().getClassName());
		SplashAct s = start(SplashAct.class, splash);
		Intent login = nextStarted(s);
		assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());
		WXEntryActivity w = start(WXEntryActivity.class, login);
		assertTrue(texts(w.getWindow().getDecorView()).contains("登录"));
	}

	@Test
	public void rememberedAccountLogsInByItself() {
		signIn("start_user");
		StartAct start = start(StartAct.class);
		Intent home = nextStarted(start);
		assertEquals(HomeGroupAct.class.getName(), home.getComponent().getClassName());
	}
}

/*
 * Opens two discovery screens with their intent extras set by hand and checks what they fetch from
 * the stub server: one user's trends and one user's profile.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmeren.wph.entitys.find.FollowInfo;
import com.talmeren.wph.stub.StubServer;
import com.talmeren.wph.ui.find.BasicPersonalInfoAct;
import com.talmeren.wph.ui.find.FollowTrendsAct;
import com.talmeren.wph.utils.ApplicationVar;

/** "发现" screens started with a user: a followed user's trends, a user's basic info. */
public class FindMoreTest extends WphTestBase {

	static void trend(StubServer.User u, String content) {
		StubServer.Trend t = new StubServer.Trend();
		t.user_id = u.user_id;
		t.content = content;
		t.create_time = "2024-05-01 10:00:00";
		synchronized (server()) {
			// Takes the next id after the highest key, or 1 for an empty map. It holds the
			// server's lock so that the id and the insert happen together.
			t.id = server().trends.isEmpty() ? 1 : server().trends.lastKey() + 1;
			server().trends.put(t.id, t);
		}
	}

	@Test
	public void followedUserTrendsOnly() {
		signIn("t5_fan");
		StubServer.User star = server().addUser("t5_star", "pass123", "明星");
		StubServer.User other = server().addUser("t5_other", "pass123", "路人");
		trend(star, "明星的动态");
		trend(other, "路人的动态");
		// FollowInfo is built from JSON that carries only user_id, which is all the screen is
		// given here.
		FollowInfo info = new Gson().fromJson("{\"user_id\":\"" + star.user_id + "\"}", FollowInfo.class);
		Intent i = new Intent(ApplicationVar.getApplication(), FollowTrendsAct.class).putExtra("intentTag", info);
		FollowTrendsAct a = start(FollowTrendsAct.class, i);
		waitFor("trend", () -> texts(a.getWindow().getDecorView()).contains("明星的动态"));
		// Checked after the wait, so the other user's trend had time to load had it been included.
		assertFalse(texts(a.getWindow().getDecorView()).contains("路人的动态"));
	}

	@Test
	public void basicInfoOfUser() {
		signIn("t5_viewer");
		StubServer.User u = server().addUser("t5_shown", "pass123", "小红");
		u.sex = "0";
		Intent i = new Intent(ApplicationVar.getApplication(), BasicPersonalInfoAct.class).putExtra("intentTag", u.user_id);
		BasicPersonalInfoAct a = start(BasicPersonalInfoAct.class, i);
		TextView nick = a.findViewById(R.id.basic_personal_info_act_tv_nc);
		waitFor("nickname", () -> "小红".equals(nick.getText().toString()));
		// Sex "0" is shown as 女.
		assertEquals("女", ((TextView) a.findViewById(R.id.basic_personal_info_act_tv_sex)).getText().toString());
		assertTrue(texts(a.getWindow().getDecorView()).contains("用户信息"));
	}
}

/*
 * Checks, against the app's local databases, two keying rules. The friend table keeps one row per
 * friend for each owning user id, and the chat user-info table replaces rows by user id. The two
 * builders fill every column the checks read.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

import com.talmeren.wph.db.DBFriendHelper;
import com.talmeren.wph.entitys.FriendMain.FriendInfo;
import com.talmeren.wph.rong.database.DBManager;
import com.talmeren.wph.rong.database.UserInfos;
import com.talmeren.wph.rong.database.UserInfosDao;
import com.talmeren.wph.utils.ApplicationVar;

/** The local friend table and the chat user-info table that the friend list keeps. */
public class ChatRulesTest extends WphTestBase {

	private static FriendInfo friend(String id, String remark) {
		FriendInfo f = new FriendInfo();
		f.setUser_id(id);
		f.setNickname("昵称" + id);
		f.setRemark_name(remark);
		f.setSex("0");
		f.setHeadimg("-");
		f.setUser_name("u" + id);
		return f;
	}

	private static UserInfos user(String id, String name) {
		UserInfos u = new UserInfos();
		u.setUserid(id);
		u.setUsername(name);
		u.setPortrait("p" + id);
		u.setStatus("1");
		return u;
	}

	@Test
	public void friendTableOneRowPerFriendAndLandingUser() {
		DBFriendHelper db = new DBFriendHelper(ApplicationVar.getApplication());
		// A second insert of friend 7 under rA updates the existing row (remark now 老七) instead of
		// adding one, while the same id under rB is a separate row.
		db.insert("rA", friend("7", ""));
		db.insert("rA", friend("7", "老七"));
		db.insert("rA", friend("8", ""));
		db.insert("rB", friend("7", "七哥"));
		List<FriendInfo> a = db.queryFriendData("rA");
		assertEquals(2, a.size());
		assertEquals("7", a.get(0).getUser_id());
		assertEquals("老七", a.get(0).getRemark_name());
		assertEquals("昵称7", a.get(0).getNickname());
		assertEquals("七哥", db.queryFriendData("rB").get(0).getRemark_name());
		// Deleting rA removes only rA's rows.
		db.delete("rA");
		assertFalse(db.exist("rA"));
		assertTrue(db.exist("rB"));
		assertEquals(1, db.queryFriendData("rB").size());
	}

	@Test
	public void friendInsertLeavesNoCursorOpen() {
		DBFriendHelper db = new DBFriendHelper(ApplicationVar.getApplication());
		// Counts the close-guard errors so far. The two inserts, the second one hitting an
		// existing friend, must add none.
		int open = ShadowCloseGuard.getErrors().size();
		db.insert("rC", friend("9", ""));
		db.insert("rC", friend("9", "老九"));
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}

	@Test
	public void userInfosKeyedByUserId() {
		UserInfosDao dao = DBManager.getInstance(ApplicationVar.getApplication()).getDaoSession().getUserInfosDao();
		// insertOrReplace with an existing userid overwrites that row, so r71 ends with the later
		// name.
		dao.insertOrReplace(user("r71", "甲"));
		dao.insertOrReplace(user("r71", "老甲"));
		dao.insertOrReplace(user("r72", "乙"));
		assertEquals("老甲", dao.load("r71").getUsername());
		assertEquals("pr71", dao.load("r71").getPortrait());
		assertEquals("乙", dao.load("r72").getUsername());
		dao.deleteAll();
		assertNull(dao.load("r71"));
		assertNull(dao.load("r72"));
	}
}

/*
 * Exercises the group screens against the stub server. Groups and friendships are written straight
 * into the server's maps, and screens are started with hand-built or passed-on intents. Checks
 * read both the screens and the server's group objects. Intents that one screen starts for another
 * go through parcel, so extras arrive serialized as they would on a device. Results go back to the
 * settings screen with receiveResult after the child screen finishes.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeren.wph.stub.StubServer;
import com.talmeren.wph.ui.chat.group.BuiltGroupAct;
import com.talmeren.wph.ui.chat.group.BuiltGroupNameAct;
import com.talmeren.wph.ui.chat.group.GroupSetingAct;
import com.talmeren.wph.utils.ApplicationVar;

/** Groups: create, settings with members, invite, remove, rename, quit and dismiss. */
public class GroupTest extends WphTestBase {

	/** A new user who is a friend of me. */
	static StubServer.User friend(StubServer.User me, String name) {
		StubServer.User u = server().addUser(name, "pass123", "友" + name);
		// The friendship is written in both directions under the server's lock, as the group is
		// below.
		synchronized (server()) {
			me.friends.put(u.user_id, "");
			u.friends.put(me.user_id, "");
		}
		return u;
	}

	/** A group held by the server, the owner added last (the screen must still show the owner first). */
	static StubServer.Group group(String id, StubServer.User owner, StubServer.User... others) {
		StubServer.Group g = new StubServer.Group();
		g.group_id = id;
		// The group name is 群 plus the id, for example 群t5g4, which the rename test expects.
		g.group_name = "群" + id;
		g.owner = owner.user_id;
		for (StubServer.User u : others) {
			g.members.add(u.user_id);
		}
		// The owner is added after the others, so a screen that listed members in stored order
		// would show the owner last.
		g.members.add(owner.user_id);
		synchronized (server()) {
			server().groups.put(id, g);
		}
		return g;
	}

	/** An intent as it arrives in another activity (extras serialized, as Android does). */
	static Intent parcel(Intent in) {
		Parcel p = Parcel.obtain();
		in.writeToParcel(p, 0);
		// Rewinds the parcel so it reads back what was just written.
		p.setDataPosition(0);
		Intent out = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return out;
	}

	static GroupSetingAct settings(StubServer.Group g) {
		Intent i = new Intent(ApplicationVar.getApplication(), GroupSetingAct.class);
		GroupSetingAct a = start(GroupSetingAct.class, i.putExtra("intentTag", g.group_id).putExtra("groupName", g.group_name));
		GridView grid = a.findViewById(R.id.group_seting_act_MyGridView);
		// Waits until every adapter item has a laid-out cell, so later checks can use getChildAt.
		waitFor("members", () -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		return a;
	}

	/** Clicks the friend row that shows the name (BuiltGroupAct list, one header row). */
	static void pick(BuiltGroupAct a, String name) {
		ListView list = a.findViewById(R.id.public_custom_listView);
		// Waits for the friend list to load before searching the visible rows; a name that isn't
		// on screen is not clicked.
		waitFor("friend " + name, () -> texts(list).contains(name));
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(name)) {
				// The item position is the child index plus the first visible position, which also
				// counts the header row.
				list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
	}

	/** Starts the screen that `from` started for a result. */
	static <T extends Activity> T forResult(Activity from, Class<T> cls) {
		Intent req = nextStartedForResult(from);
		// Fails early if the started screen isn't the one expected.
		assertEquals(cls.getName(), req.getComponent().getClassName());
		return start(cls, parcel(req));
	}

	/** A finger's tap on the checkbox of the row that shows the name, through the window as the screen gives it. */
	static void tapCheckBox(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(name)) {
				View box = list.getChildAt(i).findViewById(R.id.search_friend_list_item_iv_CheckBox);
				int[] at = new int[2];
				box.getLocationInWindow(at);
				// The box's center in window coordinates is sent to the root view, so the touch
				// passes through the same dispatch as a real tap.
				float x = at[0] + box.getWidth() / 2f, y = at[1] + box.getHeight() / 2f;
				box.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				box.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));	// the list's click comes after the pressed state
			}
		}
	}

	static void submit(Activity a) {
		a.findViewById(R.id.base_title_tv_right_submit).performClick();
	}

	@Test
	public void createGroupWithPickedFriends() {
		StubServer.User me = signIn("t5_create");
		// Two friends, and only the first one is picked.
		StubServer.User f1 = friend(me, "t5_cf1");
		friend(me, "t5_cf2");
		BuiltGroupNameAct nameAct = start(BuiltGroupNameAct.class);
		TextView name = nameAct.findViewById(R.id.built_group_name_act_editDel_name);
		TextView limit = nameAct.findViewById(R.id.built_group_name_act_tv_limit);
		assertEquals("还能输入20个字符", limit.getText().toString());
		// 22 characters are cut to 20, which leaves 0 free; 周末球队 then leaves 16.
		name.setText("一二三四五六七八九十一二三四五六七八九十超出");
		assertEquals(20, name.getText().length());
		assertEquals("还能输入0个字符", limit.getText().toString());
		name.setText("周末球队");
		assertEquals("还能输入16个字符", limit.getText().toString());
		submit(nameAct);
		// The name screen starts the friend picker, and its intent is parcelled before use.
		BuiltGroupAct pickAct = start(BuiltGroupAct.class, parcel(nextStarted(nameAct)));
		pick(pickAct, "友t5_cf1");
		submit(pickAct);
		// Submitting closes the picker once the server has made the group.
		waitFor("group created", pickAct::isFinishing);
		// Creating the group opens its conversation.
		assertTrue(nextStarted(pickAct).getDataString().contains("/conversation/group?targetId="));
		// The name screen finishes too.
		waitFor("name screen closed", nameAct::isFinishing);
		StubServer.Group g = null;
		for (StubServer.Group x : server().groups.values()) {
			if ("周末球队".equals(x.group_name) && me.user_id.equals(x.owner)) {
				g = x;
			}
		}
		// Members are stored owner first, then the picked friend; the friend who wasn't picked is
		// not added.
		assertEquals(Arrays.asList(me.user_id, f1.user_id), Arrays.asList(g.members.toArray()));
	}

	@Test
	public void settingsShowMembersOwnerFirst() {
		StubServer.User owner = server().addUser("t5_sown", "pass123", "群主甲");
		StubServer.User m = friend(owner, "t5_smem");
		StubServer.Group g = group("t5g1", owner, m);
		// Signed in as the plain member first, then as the owner, with the settings screen started
		// again for each.
		signIn("t5_smem");
		GroupSetingAct a = settings(g);
		GridView grid = a.findViewById(R.id.group_seting_act_MyGridView);
		assertEquals(3, grid.getChildCount());	// two members and the "+" cell
		assertEquals("群主甲", ((TextView) grid.getChildAt(0).findViewById(R.id.group_seting_list_item_tv_name)).getText().toString());
		assertEquals("友t5_smem", ((TextView) grid.getChildAt(1).findViewById(R.id.group_seting_list_item_tv_name)).getText().toString());
		assertEquals("2人", ((TextView) a.findViewById(R.id.group_seting_act_tv_memberNum)).getText().toString());
		// A member sees a quit button, and the owner sees a dismiss button on the same view.
		assertEquals("退出群组", ((TextView) a.findViewById(R.id.group_seting_act_btn_quit)).getText().toString());
		signIn("t5_sown");
		a = settings(g);
		assertEquals("解散群组", ((TextView) a.findViewById(R.id.group_seting_act_btn_quit)).getText().toString());
	}

	@Test
	public void ownerInvitesFriend() {
		StubServer.User owner = signIn("t5_iown");
		StubServer.User m = friend(owner, "t5_imem");
		StubServer.User f = friend(owner, "t5_inew");
		StubServer.Group g = group("t5g2", owner, m);
		GroupSetingAct a = settings(g);
		GridView grid = a.findViewById(R.id.group_seting_act_MyGridView);
		grid.performItemClick(grid.getChildAt(2), 2, 0);	// the "+" cell
		BuiltGroupAct invite = forResult(a, BuiltGroupAct.class);
		ListView list = invite.findViewById(R.id.public_custom_listView);
		// Waits until the new friend is listed before refreshing.
		waitFor("friends", () -> texts(list).contains("友t5_inew"));
		// pull to refresh: the friends load again, the member still marked
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A long drag down from the top of the list, then release, triggers its pull-to-refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 3000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 3000, 0));
		assertTrue(texts(list).contains("正在刷新..."));
		waitFor("reloaded", () -> !texts(list).contains("正在刷新..."));
		// After the reload the list holds the two friends and no duplicates.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		pick(invite, "友t5_imem");	// already a member: stays unticked
		// The new friend is ticked with a real tap on its checkbox, not with a row click.
		tapCheckBox(list, "友t5_inew");
		submit(invite);
		waitFor("invited", invite::isFinishing);
		assertTrue(g.members.contains(f.user_id));
		assertEquals(3, g.members.size());
		// The invite screen's result goes back to settings, which then reloads its grid.
		shadowOf(a).receiveResult(invite.getIntent(), Activity.RESULT_OK, parcel(shadowOf(invite).getResultIntent()));
		waitFor("grid shows new member", () -> texts(grid).contains("友t5_inew"));
		// The member count follows the grid: 3人.
		assertEquals("3人", ((TextView) a.findViewById(R.id.group_seting_act_tv_memberNum)).getText().toString());
	}

	@Test
	public void ownerRemovesMember() {
		StubServer.User owner = signIn("t5_rown");
		StubServer.User m = friend(owner, "t5_rmem");
		StubServer.Group g = group("t5g3", owner, m);
		GroupSetingAct a = settings(g);
		GridView grid = a.findViewById(R.id.group_seting_act_MyGridView);
		// Long-pressing a member cell makes its delete badge visible.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 0);
		waitFor("delete badge", () -> grid.getChildAt(1).findViewById(R.id.group_seting_list_item_linear_delete).getVisibility() == View.VISIBLE);
		grid.getChildAt(1).findViewById(R.id.group_seting_list_item_linear_delete).performClick();
		// Tapping the badge removes the member on the server.
		waitFor("member removed", () -> !g.members.contains(m.user_id));
		// The count label updates after the removal finishes on the server.
		waitFor("count", () -> "1人".equals(((TextView) a.findViewById(R.id.group_seting_act_tv_memberNum)).getText().toString()));
		assertFalse(texts(grid).contains("友t5_rmem"));
	}

	@Test
	public void ownerRenamesGroup() {
		StubServer.User owner = signIn("t5_nown");
		StubServer.Group g = group("t5g4", owner, friend(owner, "t5_nmem"));
		GroupSetingAct a = settings(g);
		a.findViewById(R.id.group_seting_act_linear_groupName).performClick();
		BuiltGroupNameAct rename = forResult(a, BuiltGroupNameAct.class);
		TextView name = rename.findViewById(R.id.built_group_name_act_editDel_name);
		// The rename screen opens with the current name filled in.
		assertEquals("群t5g4", name.getText().toString());
		name.setText("新名字");
		submit(rename);
		waitFor("renamed", rename::isFinishing);
		// The server group is renamed before the result goes back.
		assertEquals("新名字", g.group_name);
		// The settings label shows the new name only after the result is handed back.
		shadowOf(a).receiveResult(rename.getIntent(), Activity.RESULT_OK, parcel(shadowOf(rename).getResultIntent()));
		assertEquals("新名字", ((TextView) a.findViewById(R.id.group_seting_act_tv_groupName)).getText().toString());
	}

	@Test
	public void memberQuitsThenOwnerDismisses() {
		StubServer.User owner = server().addUser("t5_qown", "pass123", "群主乙");
		StubServer.User m1 = friend(owner, "t5_qm1");
		StubServer.User m2 = friend(owner, "t5_qm2");
		StubServer.Group g = group("t5g5", owner, m1, m2);
		// m1 quits first, and the owner then dismisses the group, which is left with two members.
		signIn("t5_qm1");
		GroupSetingAct a = settings(g);
		a.findViewById(R.id.group_seting_act_btn_quit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_btn_positive).performClick();
		waitForToast("退出成功");
		assertFalse(g.members.contains(m1.user_id));
		// Quitting closes the settings screen.
		assertTrue(a.isFinishing());
		signIn("t5_qown");
		a = settings(g);
		a.findViewById(R.id.group_seting_act_btn_quit).performClick();
		// For the owner the same button asks to dismiss the group, and confirming removes it from
		// the server.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要解散该群组吗？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_btn_positive).performClick();
		waitForToast("解散成功");
		// Dismissing deletes the group from the server's map.
		assertNull(server().groups.get("t5g5"));
	}
}

/*
 * Drives the friends and chat screens under Robolectric against the stub server. Users and
 * friendships are set up directly on the server, and results are checked on screen and on the
 * server. Screens are built through launch, which keeps each controller so closeAll can take them
 * down after a test or between two signed-in users. chatAs walks the real start-up path to the
 * embedded chat activity. friendList, rows and row read the friend list through its adapter with
 * header and footer views skipped.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeren.wph.config.Constants;
import com.talmeren.wph.db.DBFriendHelper;
import com.talmeren.wph.stub.StubServer;
import com.talmeren.wph.ui.HomeGroupAct;
import com.talmeren.wph.ui.chat.ChatGroupAct;
import com.talmeren.wph.ui.chat.SearchFriendAct;
import com.talmeren.wph.ui.find.ModifyRemarkAct;
import com.talmeren.wph.ui.landing.StartAct;
import com.talmeren.wph.utils.ApplicationVar;

/** Friends and chat: search and friend request, the friend list tab and what it does. */
public class ChatTest extends WphTestBase {

	private final List<ActivityController<?>> open = new ArrayList<ActivityController<?>>();

	@After
	public void closeAll() {
		// Lets pending work finish before the screens are destroyed.
		settle();
		for (ActivityController<?> c : open) {
			c.pause().stop().destroy();
		}
		// Cleared so that a closeAll in the middle of a test doesn't destroy the same screens
		// again at @After.
		open.clear();
	}

	private <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		open.add(c);
		return c.setup().get();
	}

	/** The app's start for a remembered account: StartAct logs in (and connects chat), then the home tab "玩友". */
	private ChatGroupAct chatAs(String user) {
		signIn(user);
		StartAct s = start(StartAct.class);
		// StartAct's next started intent is the home screen, and starting it through launch
		// registers it for closeAll.
		HomeGroupAct home = launch(HomeGroupAct.class, nextStarted(s));
		home.findViewById(R.id.home_radioBtn_playFriend).performClick();
		// Once the tab is clicked, its embedded activity is looked up by the local id "friend".
		return (ChatGroupAct) home.getLocalActivityManager().getActivity("friend");
	}

	/** me with friends of the given nicknames (in this order); returns the friends. */
	private static List<StubServer.User> friends(String me, String... nicks) {
		StubServer.User u = server().addUser(me, "pass123", "我" + me);
		List<StubServer.User> fs = new ArrayList<StubServer.User>();
		for (String n : nicks) {
			// Friends get login names me_0, me_1, … and an empty remark on both sides, so each
			// appears under its nickname.
			StubServer.User f = server().addUser(me + "_" + fs.size(), "pass123", n);
			u.friends.put(f.user_id, "");
			f.friends.put(u.user_id, "");
			fs.add(f);
		}
		return fs;
	}

	/** The friend tab's list, loaded. */
	private ListView friendList(ChatGroupAct chat, int rows) {
		chat.findViewById(R.id.chat_main_group_act_radioBtn_two).performClick();
		final ListView list = (ListView) chat.findViewById(R.id.public_custom_listView);
		// Waits for the exact count because the rows arrive after a server request.
		waitFor("friend rows", () -> rows(list).size() == rows);
		return list;
	}

	/** Texts of the data rows (headers and footers left out). */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// Data rows sit between the header views and the footer views, so the loop runs from the
		// header count to the count minus footers; a null adapter yields an empty list.
		for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) a.getView(i, null, list).findViewById(R.id.search_friend_list_item_tv_nc)).getText().toString());
		}
		return out;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_base_btn_positive).performClick();
	}

	private static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** The conversation list stand-in's plain ListView (the friend list is a CustomListView). */
	private static ListView plainList(View v) {
		// An exact class match, so any ListView subclass is skipped. The search goes depth first
		// and returns the first match.
		if (v.getClass() == ListView.class) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = plainList(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	@Test
	public void friendRequestFromSearchIsAcceptedInTargetsMessages() {
		final StubServer.User target = server().addUser("chat_tgt", "pass123", "寻友靶子");
		ChatGroupAct chat = chatAs("chat_app");
		String applicant = server().userByName("chat_app").user_id;
		chat.findViewById(R.id.chat_main_group_act_radioBtn_two).performClick();
		chat.findViewById(R.id.chat_main_group_act_iv_add).performClick();
		SearchFriendAct search = launch(SearchFriendAct.class, nextStarted(chat));
		type(search.getWindow().getDecorView(), R.id.search_friend_act_etDel, "寻友靶子");
		search.findViewById(R.id.search_friend_act_btn_search).performClick();
		ListView found = (ListView) search.findViewById(R.id.public_custom_listView);
		waitFor("search result", () -> rows(found).equals(Arrays.asList("寻友靶子")));
		row(found, 0).findViewById(R.id.search_friend_list_item_btn_add).performClick();
		waitForToast("好友申请消息已经发送,等待对方确认");
		// Ends the applicant's screens before the target signs in on the same app.
		closeAll();

		ChatGroupAct mine = chatAs("chat_tgt");
		View decor = mine.getWindow().getDecorView();
		waitFor("request in 消息", () -> texts(decor).contains("请求添加您为好友"));
		ListView convs = plainList(decor);
		// The request is expected as the first conversation row, and tapping it opens the dialog
		// checked next.
		convs.performItemClick(convs.getAdapter().getView(0, null, convs), 0, 0);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("添加好友"));
		confirm();
		waitForToast("成功！");
		// Accepting adds the applicant to the target's friends on the server.
		assertTrue(target.friends.containsKey(applicant));
	}

	@Test
	public void searchLoadMoreFetchesNextPage() {
		List<String> all = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			all.add("翻页友" + (char) ('a' + i));
			server().addUser("chat_pg" + i, "pass123", all.get(i));
		}
		signIn("chat_pager");
		SearchFriendAct search = launch(SearchFriendAct.class, new Intent(ApplicationVar.getApplication(), SearchFriendAct.class));
		searchFor(search, "翻页友");
		ListView list = (ListView) search.findViewById(R.id.public_custom_listView);
		// The first page holds ten of the twelve users, in the order they were added.
		waitFor("first page", () -> rows(list).equals(all.subList(0, 10)));
		// a load-more that the server refuses ends, so the next one still loads
		ApplicationVar app = (ApplicationVar) ApplicationVar.getApplication();
		String token = app.GetValue(Constants.LOGIN_TOKEN, "");
		// An invalid token makes the server refuse the load-more. The token is then restored, and
		// the next load-more must still bring the last two users.
		app.saveValue(Constants.LOGIN_TOKEN, "expired");
		loadMore(list);
		waitForToast("登录已失效，请重新登录");
		app.saveValue(Constants.LOGIN_TOKEN, token);
		loadMore(list);
		waitFor("next page", () -> rows(list).equals(all));
		// a new search after paging starts again from the first page
		searchFor(search, "翻页友c");
		// A narrower search replaces the paged rows with its single match.
		waitFor("new search only", () -> rows(list).equals(Arrays.asList("翻页友c")));
		searchFor(search, "翻页友");
		waitFor("first page again", () -> rows(list).equals(all.subList(0, 10)));
		loadMore(list);
		waitFor("next page again", () -> rows(list).equals(all));
		// A keyword that matches no one shows the empty view and no rows.
		searchFor(search, "无此翻页友");
		View empty = search.findViewById(R.id.public_custom_tv_empty);
		waitFor("empty text", () -> empty.getVisibility() == View.VISIBLE && rows(list).isEmpty());
	}

	private static void loadMore(ListView list) {
		// Clicks the view at the adapter's last position, which this test treats as the load-more
		// row.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	private static void searchFor(SearchFriendAct search, String keyword) {
		type(search.getWindow().getDecorView(), R.id.search_friend_act_etDel, keyword);
		search.findViewById(R.id.search_friend_act_btn_search).performClick();
	}

	@Test
	public void friendListShowsServerFriendsAndKeepsThem() {
		friends("chat_fl", "列友甲", "列友乙", "列友丙");
		ChatGroupAct chat = chatAs("chat_fl");
		friendList(chat, 3);
		assertEquals(Arrays.asList("列友甲", "列友乙", "列友丙"), rows((ListView) chat.findViewById(R.id.public_custom_listView)));
		String me = server().userByName("chat_fl").user_id;
		// The friends are also stored locally, as three rows under the signed-in user's id.
		assertEquals(3, new DBFriendHelper(chat).queryFriendData(me).size());
	}

	@Test
	public void typingNarrowsFriendList() {
		friends("chat_flt", "滤ab1", "滤ab2", "滤c");
		ChatGroupAct chat = chatAs("chat_flt");
		ListView list = friendList(chat, 3);
		// The filter field is found inside the list, so it sits in a header row. Each change
		// narrows the rows at once, with no wait.
		type(list, R.id.friend_search_act_etDel, "ab");
		assertEquals(Arrays.asList("滤ab1", "滤ab2"), rows(list));
		type(list, R.id.friend_search_act_etDel, "ab2");
		assertEquals(Arrays.asList("滤ab2"), rows(list));
	}

	@Test
	public void tappingFilteredFriendOpensChatWithThatFriend() {
		List<StubServer.User> fs = friends("chat_tap", "聊甲", "聊乙");
		ChatGroupAct chat = chatAs("chat_tap");
		ListView list = friendList(chat, 2);
		type(list, R.id.friend_search_act_etDel, "乙");
		// The position is the header count plus 0, the first filtered row. The chat must open with
		// 聊乙, the second friend, which shows the position is read from the filtered rows.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		Uri uri = nextStarted(chat).getData();
		assertEquals("rong://com.talmeren.wph/conversation/private", uri.buildUpon().clearQuery().build().toString());
		assertEquals(fs.get(1).user_id, uri.getQueryParameter("targetId"));
	}

	@Test
	public void longPressDeletesThatFriend() {
		List<StubServer.User> fs = friends("chat_del", "删甲", "删乙", "删丙");
		ChatGroupAct chat = chatAs("chat_del");
		ListView list = friendList(chat, 3);
		type(list, R.id.friend_search_act_etDel, "乙");
		int pos = list.getHeaderViewsCount();
		// The long-press handler must report the event as consumed.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), pos, pos));
		confirm();
		waitFor("row gone from filtered list", () -> rows(list).isEmpty());
		StubServer.User me = server().userByName("chat_del");
		// The server keeps 删甲 and 删丙 as friends.
		assertEquals(Arrays.asList(fs.get(0).user_id, fs.get(2).user_id), new ArrayList<String>(me.friends.keySet()));
		type(list, R.id.friend_search_act_etDel, "");
		assertEquals(Arrays.asList("删甲", "删丙"), rows(list));
		closeAll();
		// the next friend list is made from the local table, which no longer holds the friend
		assertEquals(Arrays.asList("删甲", "删丙"), rows(friendList(chatAs("chat_del"), 2)));
	}

	@Test
	public void remarkShowsOnServerAndList() {
		List<StubServer.User> fs = friends("chat_rmk", "注甲", "注乙");
		ChatGroupAct chat = chatAs("chat_rmk");
		ListView list = friendList(chat, 2);
		// In the friend list, this row button opens the remark screen for that friend.
		row(list, 1).findViewById(R.id.search_friend_list_item_btn_add).performClick();
		Intent req = nextStarted(chat);
		ModifyRemarkAct m = launch(ModifyRemarkAct.class, req);
		type(m.getWindow().getDecorView(), R.id.modify_nc_act_etDel_nc, "老乙");
		m.findViewById(R.id.base_title_tv_right_submit).performClick();
		confirm();
		waitFor("remark saved", m::isFinishing);
		// Delivers the remark screen's result to the chat screen, whose list then shows the
		// remark.
		shadowOf(chat).receiveResult(req, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals("老乙", server().userByName("chat_rmk").friends.get(fs.get(1).user_id));
		assertEquals(Arrays.asList("注甲", "老乙"), rows(list));
		closeAll();
		// A new session shows the remark too.
		assertEquals(Arrays.asList("注甲", "老乙"), rows(friendList(chatAs("chat_rmk"), 2)));
	}
}

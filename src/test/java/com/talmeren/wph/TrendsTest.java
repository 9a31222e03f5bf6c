/*
 * Robolectric tests for the "发现" screens: the all and mine trend lists with paging, posting a
 * trend with album photos, the detail screen's comments, likes, report and image viewers, and the
 * likers list. Data is prepared either by calling the server URLs as the signed-in user (call,
 * post, info) or by editing the stub server's collections under its lock. Screens are opened
 * through open so that closeAll can tear them down. Waits go through await, and rows, row and
 * loadMore read list adapters with header and footer rows taken into account.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.find.TrendsMain;
import com.talmeren.wph.stub.StubServer;
import com.talmeren.wph.ui.find.FindGroupAct;
import com.talmeren.wph.ui.find.PraiseListAct;
import com.talmeren.wph.ui.find.ReportAct;
import com.talmeren.wph.ui.find.TrendsDetailAct;
import com.talmeren.wph.ui.find.picture.AlbumAct;
import com.talmeren.wph.ui.find.picture.PhotoAct;
import com.talmeren.wph.utils.ApplicationVar;
import com.talmeren.wph.utils.picture.ImageItem;
import com.talmeren.wph.utils.picture.PublicWay;

/**
 * The "发现" screens. FindGroupAct is started directly, as HomeGroupAct starts it (no extras): HomeGroupAct hosts it
 * through LocalActivityManager, which Robolectric on SDK 35 cannot run (ActivityThread has no system context).
 */
public class TrendsTest extends WphTestBase {

	/**
	 * Controllers of every activity a test opened, in opening order, for closeAll.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Destroys what a test opened: the tab fragments are shared singletons that must leave their old page. */
	@After
	public void closeAll() {
		settle();
		// Walking backwards destroys screens opened later, such as a detail started from the find
		// screen, before the screen that opened them.
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup takes the activity through creation and resume to its first layout, so views and
		// tab fragments exist when it returns.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** waitFor with room for a loaded machine (the JVM's first requests load the HTTP stack). */
	static void await(String what, Callable<Boolean> c) {
		// Up to three waitFor attempts: failures of the first two are swallowed and the wait
		// starts over; the third failure is rethrown.
		for (int i = 0;; i++) {
			try {
				waitFor(what, c);
				return;
			} catch (AssertionError e) {
				if (i == 2) {
					throw e;
				}
			}
		}
	}

	static String token() {
		return ((ApplicationVar) ApplicationVar.getApplication()).GetValue(Constants.LOGIN_TOKEN, "");
	}

	static String call(String url, String... kv) throws Exception {
		// Each request starts with the stored login token, so it acts as whichever user signed in
		// last. With token T, call(u, "share_id", "7", "op", "1") sends "token=T&share_id=7&op=1".
		StringBuilder sb = new StringBuilder("token=" + token());
		for (int i = 0; i < kv.length; i += 2) {
			// kv is read as name/value pairs, and only the values are URL-encoded; an odd-length
			// kv throws ArrayIndexOutOfBoundsException at kv[i + 1].
			sb.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return Http.post(url, sb.toString());
	}

	/** Posts a trend through the server URL as the signed-in user; returns its id. */
	static String post(String content, String imgs) throws Exception {
		// The regex keeps only the digits of "share_id" from the JSON answer; if that field is
		// missing, the whole answer is returned unchanged.
		return call(UriConfig.sendTrendsUri, "is_private", "0", "content", content, "imgs", imgs).replaceAll(".*\"share_id\":\"(\\d+)\".*", "$1");
	}

	/** The trend as the "动态" list hands it to the detail screen (extra intentTag). */
	static TrendsMain.TrendsInfo info(String id) throws Exception {
		// Reads only the first page of the all-trends list (owner 0, empty last_share_id), so the
		// trend must be among the newest ones.
		CommonJson<TrendsMain> re = CommonJson.fromJson(call(UriConfig.trendsListUri, "owner", "0", "last_share_id", ""), TrendsMain.class);
		for (TrendsMain.TrendsInfo t : re.getResponseData().getShares()) {
			if (t.getId().equals(id)) {
				// Owner "0" matches the owner value used in the request.
				t.setOwner("0");
				return t;
			}
		}
		throw new AssertionError("no trend " + id);
	}

	private TrendsDetailAct detail(String id) throws Exception {
		return detail(info(id));
	}

	private TrendsDetailAct detail(TrendsMain.TrendsInfo t) throws Exception {
		Intent i = new Intent(ApplicationVar.getApplication(), TrendsDetailAct.class);
		i.putExtra("intentTag", t);
		// discuss false opens the detail as a plain row tap does, without the comment input.
		i.putExtra("discuss", false);
		TrendsDetailAct d = open(TrendsDetailAct.class, i);
		// The comment list gets its adapter once the first comment load answers, so a non-null
		// adapter marks the screen ready.
		await("comments loaded", () -> ((ListView) d.findViewById(R.id.public_custom_listView)).getAdapter() != null);
		return d;
	}

	private FindGroupAct find() {
		return open(FindGroupAct.class, new Intent(ApplicationVar.getApplication(), FindGroupAct.class));
	}

	/** Page of tab n (0 动态, 1 我的, 2 发帖) of the find screen. */
	static View tab(FindGroupAct find, int n) {
		ViewPager pager = find.findViewById(R.id.chat_main_group_act_ViewPager);
		// getItem is expected to return the fragment already attached to the pager, whose view
		// holds that tab's list.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(n).getView();
	}

	static ListView list(FindGroupAct find, int n) {
		return tab(find, n).findViewById(R.id.public_custom_listView);
	}

	static int rows(ListView list) {
		// Counts data rows only: the adapter count minus header and footer views, or 0 before any
		// adapter is set. For example, 10 trends with the pull-down header and a load-more footer
		// give 12-1-1=10.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Data row i of a list, drawn by its adapter (listeners bound as on screen). */
	static View row(ListView list, int i) {
		// Offsetting by the header count turns a data index into an adapter position; the view is
		// drawn fresh, so it reflects the current data.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static void loadMore(ListView list) {
		// The last position is the load-more footer; clicking a freshly drawn footer view asks for
		// the next page.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	static void confirm() {
		// Takes the most recent dialog, which must be the confirmation opened by the previous
		// click.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_base_btn_positive).performClick();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private StubServer.Trend stored(String id) {
		// Returns null once the trend has been removed from the map.
		synchronized (server()) {
			return server().trends.get(Integer.parseInt(id));
		}
	}

	@Test
	public void listsShowAllAndMineWithLoadMore() throws Exception {
		signIn("tr_lists");
		// Twelve posts exceed a page of ten, so both lists need a second page.
		for (int i = 1; i <= 12; i++) {
			post("我的动态" + i, "[]");
		}
		FindGroupAct find = find();
		ListView all = list(find, 0), mine = list(find, 1);
		await("first pages", () -> rows(all) == 10 && rows(mine) == 10);
		// Lists are newest first: row 0 is the 12th post, and row 9 of the first page is the 3rd.
		assertEquals("我的动态12", text(row(all, 0), R.id.trends_list_item_tv_content));
		assertEquals("我的动态3", text(row(mine, 9), R.id.trends_list_item_tv_content));
		loadMore(mine);
		await("mine, next page", () -> rows(mine) == 12);
		assertEquals("我的动态1", text(row(mine, 11), R.id.trends_list_item_tv_content));
		// Once the last page of mine is loaded, its footer is gone. The all list may also hold
		// other tests' trends, so only its growth and row 10 are checked.
		assertEquals(0, mine.getFooterViewsCount());
		loadMore(all);
		await("all, next page", () -> rows(all) > 10);
		assertEquals("我的动态2", text(row(all, 10), R.id.trends_list_item_tv_content));
	}

	/** The device's photos: MediaStore is empty under Robolectric, so a provider for "media" answers the album query. */
	public static class Photos extends ContentProvider {
		/**
		 * Static and shared; postTrendWithTextAndAlbumPhotos fills it before registering the
		 * provider.
		 */
		static final List<File> files = new ArrayList<File>();

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Every file becomes a row with its own _ID counting from 1, bucket id "1" named
			// "Camera", and its path as DATA; the projection, selection and sort arguments are
			// ignored.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA });
			for (int i = 0; i < files.size(); i++) {
				c.addRow(new Object[] { "" + (i + 1), "1", "Camera", files.get(i).getPath() });
			}
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void postTrendWithTextAndAlbumPhotos() throws Exception {
		signIn("tr_post");
		File dir = Files.createTempDirectory("album").toFile();
		for (int i = 1; i <= 3; i++) {
			File f = new File(dir, "IMG_" + i + ".jpg");
			Files.write(f.toPath(), ("photo-" + i).getBytes("UTF-8"));
			f.deleteOnExit();
			Photos.files.add(f);
		}
		// Registering under the "media" authority routes the album screen's MediaStore query to
		// Photos.
		ShadowContentResolver.registerProviderInternal("media", new Photos());
		// tempSelectBitmap is a static selection list; clearing it keeps earlier tests' picks out
		// of the grid.
		PublicWay.tempSelectBitmap.clear();
		FindGroupAct find = find();
		View note = tab(find, 2);
		((EditText) note.findViewById(R.id.send_note_tab_act_et_content)).setText("周末去爬山");
		AdapterView<?> grid = note.findViewById(R.id.send_note_tab_act_MyGridView);
		grid.performItemClick(null, 0, 0); // the add cell
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.public_custom_listView);
		// Data row 1 of the choice dialog is the album entry; clicking position 2 (after the
		// header) with id 1 picks it and starts AlbumAct.
		assertEquals("相\t册", text(row(choices, 1), R.id.dialog_list_item_tv));
		choices.performItemClick(null, 2, 1);
		AlbumAct album = open(AlbumAct.class, nextStarted(find));
		AdapterView<?> photos = album.findViewById(R.id.all_bum_GridView);
		assertEquals(3, photos.getAdapter().getCount());
		// Toggling items 0 and 2 selects photo-1 and photo-3, so the counter reads "2".
		for (int i : new int[] { 0, 2 }) {
			photos.getAdapter().getView(i, null, photos).findViewById(R.id.album_grid_item_btn_toggle).performClick();
		}
		assertEquals("2", text(album.getWindow().getDecorView(), R.id.all_bum_tv_photoNum));
		album.findViewById(R.id.all_bum_btn_send).performClick();
		assertTrue(album.isFinishing());
		// The grid then holds the two picks plus the add cell.
		await("two photos and the add cell", () -> grid.getAdapter().getCount() == 3);
		note.findViewById(R.id.send_note_tab_act_btn_send).performClick();
		await("posted", () -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		// mineFirst gives the signed-in user's newest trend, which is the one just posted.
		StubServer.Trend t = stored(mineFirst());
		assertEquals("周末去爬山", t.content);
		assertEquals(2, t.imgs.size());
		for (int i = 0; i < 2; i++) {
			// Each image URL path must start with /wph/trends/, and its bytes on the stub server
			// must be one of the two picked files.
			String path = new URL(t.imgs.get(i)).getPath();
			assertTrue(path, path.startsWith("/wph/trends/"));
			String got = new String(server().file(path), "UTF-8");
			assertTrue(got, got.equals("photo-1") || got.equals("photo-3"));
		}
		ListView all = list(find, 0);
		await("list shows the new trend", () -> rows(all) > 0 && "周末去爬山".equals(text(row(all, 0), R.id.trends_list_item_tv_content)));
		assertEquals(View.VISIBLE, row(all, 0).findViewById(R.id.trends_list_item_iv_big).getVisibility());
		// A successful post is expected to empty the shared selection.
		assertTrue(PublicWay.tempSelectBitmap.isEmpty());
	}

	/** A selected photo that is gone from the device fails to upload: the failure is shown and nothing is posted. */
	@Test
	public void postFailsWhenPhotoUploadFails() throws Exception {
		signIn("tr_post_fail");
		PublicWay.tempSelectBitmap.clear();
		ImageItem gone = new ImageItem();
		// The path is in a freshly made empty directory, so the file never exists.
		gone.setImagePath(new File(Files.createTempDirectory("gone").toFile(), "IMG_gone.jpg").getPath());
		PublicWay.tempSelectBitmap.add(gone);
		View note = tab(find(), 2);
		((EditText) note.findViewById(R.id.send_note_tab_act_et_content)).setText("图片传不上去");
		note.findViewById(R.id.send_note_tab_act_btn_send).performClick();
		waitForToast("图片上传失败");
		settle();
		synchronized (server()) {
			for (StubServer.Trend t : server().trends.values()) {
				assertFalse("图片传不上去".equals(t.content));
			}
		}
		// Clearing again keeps the missing item from reaching later tests through the static list.
		PublicWay.tempSelectBitmap.clear();
	}

	private static String mineFirst() throws Exception {
		// Owner "1" asks for the signed-in user's own trends; item 0 is the newest.
		CommonJson<TrendsMain> re = CommonJson.fromJson(call(UriConfig.trendsListUri, "owner", "1", "last_share_id", ""), TrendsMain.class);
		return re.getResponseData().getShares().get(0).getId();
	}

	@Test
	public void detailFromListShowsCommentsAndLoadsMore() throws Exception {
		signIn("tr_detail");
		String id = post("有很多评论的动态", "[]");
		for (int i = 1; i <= 12; i++) {
			// Twelve comments make a first page of ten and a second page of two.
			call(UriConfig.trendsCommentUri, "share_id", id, "comment", "第" + i + "条评论");
		}
		FindGroupAct find = find();
		ListView all = list(find, 0);
		await("list", () -> rows(all) > 0);
		// Position 1 is data row 0, after the pull-down header.
		all.performItemClick(null, 1, 0);
		Intent i = nextStarted(find);
		assertFalse(i.getBooleanExtra("discuss", true));
		TrendsDetailAct d = open(TrendsDetailAct.class, i);
		ListView comments = d.findViewById(R.id.public_custom_listView);
		await("first page of comments", () -> rows(comments) == 10);
		assertTrue(texts(d.getWindow().getDecorView()).contains("有很多评论的动态"));
		// Comments are listed newest first, so row 0 is the 12th and row 11 the 1st.
		assertEquals("第12条评论", text(row(comments, 0), R.id.trends_detail_list_item_tv_content));
		loadMore(comments);
		await("next page of comments", () -> rows(comments) == 12);
		assertEquals("第1条评论", text(row(comments, 11), R.id.trends_detail_list_item_tv_content));
	}

	@Test
	public void commentFromListButton() throws Exception {
		signIn("tr_comment");
		String id = post("等你来评论", "[]");
		FindGroupAct find = find();
		ListView all = list(find, 0);
		await("list", () -> rows(all) > 0);
		row(all, 0).findViewById(R.id.trends_list_item_linear_discuss).performClick();
		Intent i = nextStarted(find);
		assertTrue(i.getBooleanExtra("discuss", false));
		TrendsDetailAct d = open(TrendsDetailAct.class, i);
		// discuss true shows the face panel together with the input.
		assertEquals(View.VISIBLE, d.findViewById(R.id.trends_detail_act_linear_face).getVisibility());
		EditText et = d.findViewById(R.id.chat_faceLook_et_sendmessage);
		et.setText("这条动态真不错");
		d.findViewById(R.id.chat_faceLook_btn_send).performClick();
		ListView comments = d.findViewById(R.id.public_custom_listView);
		await("comment shown", () -> rows(comments) == 1);
		assertEquals("这条动态真不错", text(row(comments, 0), R.id.trends_detail_list_item_tv_content));
		// Sending clears the input and updates the comment count label.
		assertEquals("", et.getText().toString());
		assertEquals("(共有1条评论)", text(d.getWindow().getDecorView(), R.id.trends_detail_act_tv_disCount));
		assertEquals("这条动态真不错", stored(id).comments.get(0).content);
	}

	/** The first load fails (the trend is briefly gone); a comment sent afterwards is still shown. */
	@Test
	public void commentAfterFailedLoad() throws Exception {
		signIn("tr_comment_late");
		String id = post("稍后再评论", "[]");
		Intent i = new Intent(ApplicationVar.getApplication(), TrendsDetailAct.class);
		i.putExtra("intentTag", info(id));
		i.putExtra("discuss", true);
		StubServer.Trend t;
		synchronized (server()) {
			// Taking the trend out of the map makes the first load answer "动态不存在"; it is put back
			// under its own id before the comment is sent.
			t = server().trends.remove(Integer.parseInt(id));
		}
		TrendsDetailAct d = open(TrendsDetailAct.class, i);
		waitForToast("动态不存在");
		synchronized (server()) {
			server().trends.put(t.id, t);
		}
		((EditText) d.findViewById(R.id.chat_faceLook_et_sendmessage)).setText("现在可以评论了");
		d.findViewById(R.id.chat_faceLook_btn_send).performClick();
		ListView comments = d.findViewById(R.id.public_custom_listView);
		// The adapter may still be null after the failed load, so that is checked before counting
		// rows.
		await("comment shown", () -> comments.getAdapter() != null && rows(comments) == 1);
		assertEquals("现在可以评论了", text(row(comments, 0), R.id.trends_detail_list_item_tv_content));
	}

	@Test
	public void deleteOwnComment() throws Exception {
		signIn("tr_delcomment");
		String id = post("评论会被删掉", "[]");
		call(UriConfig.trendsCommentUri, "share_id", id, "comment", "说错话了要删");
		TrendsDetailAct d = detail(id);
		ListView comments = d.findViewById(R.id.public_custom_listView);
		await("comment", () -> rows(comments) == 1);
		row(comments, 0).findViewById(R.id.trends_detail_list_item_tv_delete).performClick();
		// Deleting a comment asks for confirmation first.
		confirm();
		await("comment removed", () -> rows(comments) == 0);
		assertTrue(stored(id).comments.isEmpty());
		assertEquals("(共有0条评论)", text(d.getWindow().getDecorView(), R.id.trends_detail_act_tv_disCount));
		// With no comments left, the empty-state view is shown.
		assertEquals(View.VISIBLE, d.findViewById(R.id.trends_detail_act_tv_empty).getVisibility());
	}

	@Test
	public void likeAndUnlikeInList() throws Exception {
		StubServer.User me = signIn("tr_likelist");
		String id = post("点个赞吧", "[]");
		FindGroupAct find = find();
		ListView all = list(find, 0);
		await("list", () -> rows(all) > 0);
		// One row view is drawn once and kept; the clicks and waits use that same view, so the
		// handlers must update it in place.
		View row = row(all, 0);
		row.findViewById(R.id.trends_list_item_linear_praise).performClick();
		await("liked", () -> stored(id).ups.contains(me.user_id) && "1".equals(text(row, R.id.trends_list_item_tv_praiseCount)));
		assertEquals("已赞", text(row, R.id.trends_list_item_tv_praise));
		assertEquals(View.VISIBLE, row.findViewById(R.id.trends_list_item_linear_praise_out).getVisibility());
		row.findViewById(R.id.trends_list_item_linear_praise).performClick();
		await("unliked", () -> row.findViewById(R.id.trends_list_item_linear_praise_out).getVisibility() == View.GONE);
		assertTrue(stored(id).ups.isEmpty());
		assertEquals("赞", text(row, R.id.trends_list_item_tv_praise));
	}

	@Test
	public void likeAndUnlikeInDetail() throws Exception {
		StubServer.User me = signIn("tr_likedetail");
		String id = post("详情里点赞", "[]");
		TrendsMain.TrendsInfo t = info(id);
		t.setUp(null); // a post with no likes may come without its like list
		TrendsDetailAct d = detail(t);
		View screen = d.getWindow().getDecorView();
		// The count starts at "0" even though the like list is null.
		assertEquals("0", text(screen, R.id.trends_detail_head_tv_praiseCount));
		d.findViewById(R.id.trends_detail_act_linear_praise).performClick();
		await("liked", () -> stored(id).ups.contains(me.user_id) && d.findViewById(R.id.trends_detail_head_linear_praise_out).getVisibility() == View.VISIBLE);
		assertEquals("已赞", text(screen, R.id.trends_detail_act_tv_praise));
		assertEquals("1", text(screen, R.id.trends_detail_head_tv_praiseCount));
		d.findViewById(R.id.trends_detail_act_linear_praise).performClick();
		await("unliked", () -> d.findViewById(R.id.trends_detail_head_linear_praise_out).getVisibility() == View.GONE);
		assertTrue(stored(id).ups.isEmpty());
		assertEquals("赞", text(screen, R.id.trends_detail_act_tv_praise));
	}

	@Test
	public void likersListFromLikeCount() throws Exception {
		signIn("tr_likers_a");
		String id = post("很多人赞过", "[]");
		// Each signIn switches the token, so each praise call with op 1 is a like from a different
		// user.
		for (String u : new String[] { "tr_likers_b", "tr_likers_c" }) {
			signIn(u);
			call(UriConfig.praiseUri, "share_id", id, "op", "1");
		}
		FindGroupAct find = find();
		ListView all = list(find, 0);
		await("list", () -> rows(all) > 0);
		View row = row(all, 0);
		assertEquals("2", text(row, R.id.trends_list_item_tv_praiseCount));
		// Tapping the like count opens the likers list.
		row.findViewById(R.id.trends_list_item_tv_praiseCount).performClick();
		PraiseListAct p = open(PraiseListAct.class, nextStarted(find));
		ListView likers = p.findViewById(R.id.public_custom_listView);
		await("likers", () -> rows(likers) == 2);
		// Likers appear in the order they liked, with the stub users' "昵称" + user-name nicknames.
		assertEquals("昵称tr_likers_b", text(row(likers, 0), R.id.praise_list_item_tv_nc));
		assertEquals("昵称tr_likers_c", text(row(likers, 1), R.id.praise_list_item_tv_nc));
	}

	/** The trend is deleted while its likers are shown: the failed next page leaves the list ready to load again. */
	@Test
	public void likersLoadMoreFailsForDeletedTrend() throws Exception {
		signIn("tr_likers_gone");
		String id = post("赞的人很多", "[]");
		for (int i = 1; i <= 12; i++) {
			// Twelve likers added straight to the stored trend give more than one page of ten.
			StubServer.User u = server().addUser("tr_liker" + i, "pass123", "赞" + i);
			synchronized (server()) {
				stored(id).ups.add(u.user_id);
			}
		}
		PraiseListAct p = open(PraiseListAct.class, new Intent(ApplicationVar.getApplication(), PraiseListAct.class).putExtra("intentTag", info(id)));
		ListView likers = p.findViewById(R.id.public_custom_listView);
		await("first page", () -> rows(likers) == 10);
		synchronized (server()) {
			server().trends.remove(Integer.parseInt(id));
		}
		loadMore(likers);
		waitForToast("动态不存在");
		// The footer text goes back to "加载更多", so another tap can try loading again.
		assertEquals("加载更多", text(likers.getAdapter().getView(likers.getCount() - 1, null, likers), R.id.custom_listview_foot_tv_more));
	}

	@Test
	public void deleteTrendFromMine() throws Exception {
		signIn("tr_deltrend");
		// Posted first, so it sits second in mine, and row 0 is the trend to delete.
		post("留下的动态", "[]");
		String id = post("要删的动态", "[]");
		FindGroupAct find = find();
		ListView mine = list(find, 1);
		await("mine", () -> rows(mine) == 2);
		row(mine, 0).findViewById(R.id.trends_list_item_tv_delete).performClick();
		confirm();
		await("row removed", () -> rows(mine) == 1);
		assertEquals("留下的动态", text(row(mine, 0), R.id.trends_list_item_tv_content));
		// stored returns null once the trend is gone from the server map.
		assertEquals(null, stored(id));
	}

	@Test
	public void reportTrend() throws Exception {
		signIn("tr_report_a");
		String id = post("不太好的内容", "[]");
		// Signing in as a second user makes the report come from someone other than the author.
		StubServer.User me = signIn("tr_report_b");
		TrendsDetailAct d = detail(id);
		d.findViewById(R.id.trends_detail_act_linear_report).performClick();
		ReportAct r = open(ReportAct.class, nextStarted(d));
		((EditText) r.findViewById(R.id.report_act_et_content)).setText("广告内容");
		r.findViewById(R.id.base_title_tv_right_submit).performClick();
		confirm();
		waitForToast("举报成功");
		assertTrue(r.isFinishing());
		synchronized (server()) {
			// The newest report is the last element of the list.
			StubServer.Report rep = server().reports.get(server().reports.size() - 1);
			assertEquals(id, rep.share_id);
			assertEquals(me.user_id, rep.user_id);
			assertEquals("广告内容", rep.content);
		}
	}

	@Test
	public void imageViewersOpenOnTappedImage() throws Exception {
		signIn("tr_photos");
		synchronized (server()) {
			for (String n : new String[] { "a", "b", "c" }) {
				// The image bytes are stored in the server's files before posting so that the
				// viewers can load them.
				server().files.put("/wph/trends/" + n + ".jpg", n.getBytes("UTF-8"));
			}
		}
		// imgs is a bracketed, comma-separated list of server paths.
		String id = post("三张图", "[/wph/trends/a.jpg,/wph/trends/b.jpg,/wph/trends/c.jpg]");
		TrendsDetailAct d = detail(id);
		ListView images = d.findViewById(R.id.trends_detail_head_MyListView);
		assertEquals(3, images.getAdapter().getCount());
		// Tapping image index 2 opens a popup viewer at page 2, counted as "3/3".
		images.performItemClick(images, 2, images.getAdapter().getItemId(2));
		PopupWindow pop = shadowOf(ApplicationVar.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals("3/3", text(pop.getContentView(), R.id.photo_tv_num));
		assertEquals(2, ((ViewPager) pop.getContentView().findViewById(R.id.photo_HackyViewPager)).getCurrentItem());
		// The title bar's back button closes the popup.
		d.findViewById(R.id.base_title_btn_left).performClick();
		assertFalse(pop.isShowing());
		Intent i = new Intent(ApplicationVar.getApplication(), PhotoAct.class);
		// PhotoAct takes the image URLs as one comma-joined string plus a start index; pos 1 shows
		// "2/3".
		i.putExtra("intentTag", String.join(",", info(id).getImgs()));
		i.putExtra("pos", 1);
		PhotoAct p = open(PhotoAct.class, i);
		assertEquals("2/3", text(p.getWindow().getDecorView(), R.id.photo_tv_num));
		((ViewPager) p.findViewById(R.id.photo_HackyViewPager)).setCurrentItem(2);
		assertEquals("3/3", text(p.getWindow().getDecorView(), R.id.photo_tv_num));
	}
}

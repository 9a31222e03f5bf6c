/*
 * Robolectric tests for the "我" tab and the pages it opens: the menu rows and their web pages,
 * WebViewAct's share bridge and back handling, and editing the nickname, sex and head image on
 * MyInfoAct. Each test signs in under its own user name, starts an activity and acts on its views.
 * It then checks the intents the screen started, the toasts, and what the stub server stored.
 * Started screens are read with nextStarted; where a flow needs them, the test starts them itself
 * or hands their results back with receiveResult. The @After hook ends the home screen that
 * myRowsOpenPages starts.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;

import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.WebParams;
import com.talmeren.wph.stub.StubServer;
import com.talmeren.wph.ui.HomeGroupAct;
import com.talmeren.wph.ui.WebViewAct;
import com.talmeren.wph.ui.landing.StartAct;
import com.talmeren.wph.ui.my.ModifyNcAct;
import com.talmeren.wph.ui.my.MyAct;
import com.talmeren.wph.ui.my.MyInfoAct;
import com.talmeren.wph.utils.ApplicationVar;

public class MyTest extends WphTestBase {

	/**
	 * Gives headImageUploaded a scratch PNG file that JUnit deletes after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void endHome() {
		// Runs after every test, whether or not that test started the home screen.
		HomeTest.endHomeScreen();
	}

	private static ApplicationVar app() {
		return (ApplicationVar) ApplicationVar.getApplication();
	}

	/** Clicks the list row at the given position (MyInfoAct's list has one header row before the data). */
	private static void clickRow(Activity a, int listId, int position) {
		// Passing a null view and the position as the id is enough for the list's item listener;
		// positions count header rows.
		AdapterView<?> list = a.findViewById(listId);
		list.performItemClick(null, position, position);
	}

	/** Clicks the button with this text anywhere in the window (the ActionSheet adds its buttons there). */
	private static void clickButton(View v, String text) {
		// Walks the whole view tree and clicks every Button whose text matches, not only the first
		// one found.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickButton(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	@Test
	public void myRowsOpenPages() {
		StubServer.User supplier = signIn("my_rows");
		// The supplier fields are set before startLogin so that the login answer StartAct keeps
		// carries them; row 1 is then expected to be titled with the supplier name.
		supplier.supplier_id = 3;
		supplier.supplier_name = "青竹宝库";
		startLogin();
		HomeGroupAct h = HomeTest.startHome();
		h.findViewById(R.id.home_radioBtn_my).performClick();
		Activity my = HomeTest.page(h);
		assertTrue(my instanceof MyAct);
		clickRow(my, R.id.my_act_myListView, 0);
		assertEquals(MyInfoAct.class.getName(), nextStarted(my).getComponent().getClassName());
		// Entry row-1 holds the expected title and URI for that row. The null at index 4 marks row
		// 5, which only shows the "开发中" toast and starts nothing, so the loop skips to the next
		// row.
		String[][] web = { { "青竹宝库", UriConfig.myBKUri }, { "全部订单", UriConfig.webAllDDUri }, { "收货地址", UriConfig.webReceiveAddUri },
				{ "资金管理", UriConfig.webManageUri }, null, { "加盟商分成", UriConfig.webLeagueUri } };
		for (int row = 1; row <= 6; row++) {
			clickRow(my, R.id.my_act_myListView, row);
			if (web[row - 1] == null) {
				waitForToast("开发中");
				continue;
			}
			Intent i = nextStarted(my);
			assertEquals(WebViewAct.class.getName(), i.getComponent().getClassName());
			WebParams p = (WebParams) i.getSerializableExtra("intentTag");
			assertEquals(web[row - 1][0], p.getTitle());
			assertEquals(web[row - 1][1], p.getUri());
			assertFalse(p.isClose());
		}
		// a user with no supplier: the app's own name for the row and its page
		signIn("my_rows_plain");
		startLogin();
		my = start(MyAct.class);
		// Without a supplier, adapter item 1 is the plain string "我的宝库", and the same text becomes
		// the web page title.
		assertEquals("我的宝库", ((AdapterView<?>) my.findViewById(R.id.my_act_myListView)).getAdapter().getItem(1));
		clickRow(my, R.id.my_act_myListView, 1);
		assertEquals("我的宝库", ((WebParams) nextStarted(my).getSerializableExtra("intentTag")).getTitle());
	}

	/** Logs in as the app does at its start: StartAct keeps the login answer, then starts the home screen. */
	private static void startLogin() {
		// Also checks that StartAct chose the home screen, which only happens when the remembered
		// login succeeded.
		assertEquals(HomeGroupAct.class.getName(), nextStarted(start(StartAct.class)).getComponent().getClassName());
	}

	@Test
	public void webPageShareStartsChooser() {
		signIn("my_share");
		// intentTag carries a WebParams with title, URI and close flag false, as the menu rows
		// pass it.
		Intent open = new Intent(app(), WebViewAct.class).putExtra("intentTag", new WebParams("全部订单", UriConfig.webAllDDUri, false));
		WebViewAct w = start(WebViewAct.class, open);
		WebView web = w.findViewById(R.id.public_WebView);
		assertEquals(UriConfig.webAllDDUri, shadowOf(web).getLastLoadedUrl());
		// The page's JavaScript bridge is registered under "wst"; calling its method directly does
		// what a script on the page would.
		WebViewAct.AndroidJavaScript js = (WebViewAct.AndroidJavaScript) shadowOf(web).getJavascriptInterface("wst");
		js.shareShopDetail(UriConfig.webAllDDUri + "?id=7", "好物", "快来看");
		Intent chooser = nextStarted(w);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the title, the description and the URL joined by newlines, in that
		// order.
		assertEquals("好物\n快来看\n" + UriConfig.webAllDDUri + "?id=7", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** After a link, back returns to the first page and asks once; a second back leaves the screen. */
	@Test
	public void webPageBackLeavesAfterLinks() {
		signIn("my_back");
		WebViewAct w = start(WebViewAct.class, new Intent(app(), WebViewAct.class).putExtra("intentTag", new WebParams("玩", UriConfig.playUri, true)));
		WebView web = w.findViewById(R.id.public_WebView);
		// History entries are pushed by hand: the first page, then the second URL, after it has
		// gone through the client's shouldOverrideUrlLoading as a tapped link does.
		shadowOf(web).pushEntryToHistory(UriConfig.playUri);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, UriConfig.playUri + "?p=2");
		shadowOf(web).pushEntryToHistory(UriConfig.playUri + "?p=2");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		w.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The expected toast is read from the app's string resource, so a wording change does not
		// break the test.
		waitForToast(w.getString(R.string.main_group_again_quit));
		w.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(w.isFinishing());
	}

	@Test
	public void nicknameChanged() {
		StubServer.User u = signIn("my_nick");
		MyInfoAct info = start(MyInfoAct.class);
		// Position 2 opens nickname editing; the started intent is kept so the result can later be
		// routed back against it.
		clickRow(info, R.id.public_custom_listView, 2);
		Intent toNc = nextStarted(info);
		ModifyNcAct nc = start(ModifyNcAct.class, toNc);
		((android.widget.EditText) nc.findViewById(R.id.modify_nc_act_etDel_nc)).setText("新昵称");
		nc.findViewById(R.id.base_title_tv_right_submit).performClick();
		// Saving asks for confirmation first; the positive button sends the change.
		HomeTest.dialogWith("你确定要修改昵称吗？").findViewById(R.id.dialog_base_btn_positive).performClick();
		waitForToast("修改成功");
		assertEquals("新昵称", server().userById(u.user_id).nickname);
		assertTrue(nc.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(nc).getResultCode());
		// receiveResult hands ModifyNcAct's result intent to MyInfoAct as if returning from it,
		// and that is what makes the row show the new nickname.
		shadowOf(info).receiveResult(toNc, Activity.RESULT_OK, shadowOf(nc).getResultIntent());
		waitFor("new nickname row", () -> texts(info.findViewById(R.id.public_custom_listView)).contains("新昵称"));
	}

	@Test
	public void sexChanged() {
		StubServer.User u = signIn("my_sex");
		MyInfoAct info = start(MyInfoAct.class);
		assertTrue(texts(info.findViewById(R.id.public_custom_listView)).contains("男"));
		clickRow(info, R.id.public_custom_listView, 3);
		// Idling the main looper lets the ActionSheet opened by the row click put its buttons in
		// the window before clickButton searches it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		clickButton(info.getWindow().getDecorView(), "女");
		// The server stores 女 as "0", and the same code is saved under LOGIN_SEX.
		waitFor("server sex", () -> "0".equals(server().userById(u.user_id).sex));
		waitFor("row 女", () -> texts(info.findViewById(R.id.public_custom_listView)).contains("女"));
		assertEquals("0", app().GetValue(Constants.LOGIN_SEX, ""));
	}

	@Test
	public void headImageUploaded() throws Exception {
		StubServer.User u = signIn("my_head");
		File png = tmp.newFile("head.png");
		// An 8x8 RGB image written as PNG gives BitmapFactory a real file to decode for the crop
		// result.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		MyInfoAct info = start(MyInfoAct.class);
		clickRow(info, R.id.public_custom_listView, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		clickButton(info.getWindow().getDecorView(), "从相册选择");
		Intent pick = nextStarted(info);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning the file URI as the pick result makes the screen start a crop on that same
		// URI.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = nextStarted(info);
		assertEquals(Uri.fromFile(png), crop.getData());
		// The crop result carries the decoded bitmap under the "data" extra.
		Intent cropped = new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath()));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, cropped);
		waitForToast("修改成功");
		// Exactly one file is expected in photoPath: the saved head image, whose bytes must equal
		// what the stub server received.
		File[] photos = new File(Constants.photoPath).listFiles();
		assertEquals(1, photos.length);
		String key = server().userById(u.user_id).headimg.substring(UriConfig.SERVER.length() - 1);
		assertTrue(key, key.startsWith("/" + Constants.UPYUN_BUCKET + "/headimg/"));
		assertArrayEquals(Files.readAllBytes(photos[0].toPath()), server().file(key));
		assertEquals(UriConfig.SERVER + key.substring(1), app().GetValue(Constants.LOGIN_HEAD, ""));
	}
}

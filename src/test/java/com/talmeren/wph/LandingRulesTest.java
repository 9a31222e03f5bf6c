/*
 * Checks rules that run without signing in. These are CommonJson parsing of the server's response
 * envelope, the mapping from code to message in both the base activity and the base fragment, the
 * SMS button's countdown after a refused request, and a request that fails after its fragment is
 * removed. Screens are built with Robolectric and driven through LandingTest's type helper and the
 * test base's waiting helpers.
 */
package com.talmeren.wph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.LoginMain;
import com.talmeren.wph.entitys.find.TrendsMain;
import com.talmeren.wph.ui.base.BaseFragment;
import com.talmeren.wph.ui.base.BaseParentAct;
import com.talmeren.wph.ui.landing.ForgetPasswordAct;
import com.talmeren.wph.ui.landing.RegisterAct;

/** Rules the landing screens rest on: the response envelope, the code texts, the SMS countdown, and failures in the base. */
public class LandingRulesTest extends WphTestBase {

	@Test
	public void commonJsonParsesEnvelopes() {
		// responseCode arrives as a number here and as a string below; both read back as a string,
		// so 1 becomes "1".
		CommonJson<LoginMain> num = CommonJson.fromJson(
				"{\"responseCode\":1,\"responseMsg\":\"成功\",\"responseToken\":\"tk\",\"responseData\":{\"user_id\":\"7\",\"supplier_id\":3}}",
				LoginMain.class);
		assertEquals("1", num.getResponseCode());
		assertEquals("tk", num.getResponseToken());
		assertEquals("7", num.getResponseData().getUser_id());
		assertEquals(3, num.getResponseData().getSupplier_id());
		// An explicit null and a missing responseData both give null data.
		CommonJson<LoginMain> nul = CommonJson.fromJson("{\"responseCode\":\"111\",\"responseMsg\":\"密码错误\",\"responseData\":null}", LoginMain.class);
		assertEquals("111", nul.getResponseCode());
		assertEquals("密码错误", nul.getResponseMsg());
		assertNull(nul.getResponseData());
		assertNull(CommonJson.fromJson("{\"responseCode\":\"0\"}", LoginMain.class).getResponseData());
		// Nested lists parse into typed objects: two shares, the first with two up entries and one
		// comment.
		CommonJson<TrendsMain> nested = CommonJson.fromJson("{\"responseCode\":\"1\",\"responseData\":{\"shares\":"
				+ "[{\"up\":[{},{}],\"comments\":[{}]},{\"up\":[],\"comments\":[]}]}}", TrendsMain.class);
		TrendsMain.TrendsInfo first = nested.getResponseData().getShares().get(0);
		assertEquals(2, nested.getResponseData().getShares().size());
		assertEquals(2, first.getUp().size());
		assertEquals(1, first.getComments().size());
	}

	@Test
	public void respondCodeMsgGivesKnownTextsElseServerMessage() throws Exception {
		Object act = Robolectric.buildActivity(BaseParentAct.class).get();
		// An anonymous subclass, because baseOnCreateView must be implemented; its body is empty
		// since only respondCodeMsg is used.
		Object frag = new BaseFragment() {
			@Override
			protected void baseOnCreateView(LinearLayout linearLayout) {
			}
		};
		for (Object o : new Object[] { act, frag }) {
			// respondCodeMsg is declared separately on each base class, so the method is looked up
			// on each one.
			Class<?> c = o == act ? BaseParentAct.class : BaseFragment.class;
			Method m = c.getDeclaredMethod("respondCodeMsg", String.class, String.class);
			m.setAccessible(true);
			// Known codes map to fixed texts whatever the server message is. Code 107 is not among
			// them and falls back to the message, and a null code gives an empty string.
			assertEquals("用户不存在", m.invoke(o, "101", "x"));
			assertEquals("动态不存在", m.invoke(o, "109", "x"));
			assertEquals("不存在的评论", m.invoke(o, "110", "x"));
			assertEquals("服务器说的", m.invoke(o, "107", "服务器说的"));
			assertEquals("", m.invoke(o, null, "x"));
		}
	}

	/** A failed code request (133: phone already registered; 101: no such user) must not spoil the countdown of the next one. */
	@Test
	public void smsCountdownRunsAfterFailedRequest() {
		server().addUser("13710010009", "pass123", "已注册");
		countsDownAfterRefusal(start(RegisterAct.class), R.id.register_datum_act_etDel_moble, R.id.register_btn_get_provingCode,
				"13710010009", "该手机号码已注册", "13710010008");
		countsDownAfterRefusal(start(ForgetPasswordAct.class), R.id.forget_password_act_etDel_mobile, R.id.forget_password_btn_get_provingCode,
				"13710010007", "发送短信失败", "13710010009");
	}

	/**
	 * Types a number the server refuses and waits for the refusal toast. It then types one the
	 * server accepts and expects the button text to begin with the resend label and "(", which
	 * shows the countdown started.
	 */
	private static void countsDownAfterRefusal(Activity a, int mobileId, int buttonId, String refused, String toast, String accepted) {
		Button btn = a.findViewById(buttonId);
		LandingTest.type(a, mobileId, refused);
		btn.performClick();
		waitForToast(toast);
		LandingTest.type(a, mobileId, accepted);
		btn.performClick();
		waitFor("countdown", () -> btn.getText().toString().startsWith(a.getString(R.string.register_btn_again_proving) + "("));
	}

	/** A request that fails after its fragment has left the screen still shows its toast, with no crash. */
	@Test
	public void failureAfterFragmentLeftIsShown() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		class Probe extends BaseFragment {
			@Override
			protected void baseOnCreateView(LinearLayout linearLayout) {
			}

			void send() {
				// Posts to a path the stub does not serve, so the request fails; the success
				// callback fails the test if it is ever reached.
				submitData(UriConfig.praiseUri + "/missing", "", false, new RequestParams(), content -> fail(content));
			}
		}
		Probe f = new Probe();
		host.getSupportFragmentManager().beginTransaction().add(f, "probe").commit();
		host.getSupportFragmentManager().executePendingTransactions();
		f.send();
		// The fragment is removed while the request is still in flight, so the failure arrives
		// with the fragment detached.
		host.getSupportFragmentManager().beginTransaction().remove(f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// After queued work settles, the failure must still show the network message toast through
		// the host.
		settle();
		waitForToast(host.getString(R.string.dialog_network_message));
	}
}

/*
 * Decides which screen follows the launch screen, and logs a returning user in automatically when
 * credentials are saved. onCreate reads the first-launch and remember-me flags from appvar. A
 * first launch goes to SplashAct. A remembered user with a stored name and password goes through
 * getJSONData and then resolveData. The other cases go to WXEntryActivity. A successful login
 * copies the returned profile into appvar, connects to the RongIM chat service when a cloud token
 * is present, and opens HomeGroupAct.
 */
package com.talmeren.wph.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.talmeren.wph.R;
import com.talmeren.wph.common.http.AsyncHttpClient;
import com.talmeren.wph.common.http.AsyncHttpResponseHandler;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.FriendMain;
import com.talmeren.wph.entitys.LoginMain;
import com.talmeren.wph.network.NetWorkUtil;
import com.talmeren.wph.rong.RongEventUtils;
import com.talmeren.wph.rong.database.DBManager;
import com.talmeren.wph.rong.database.UserInfos;
import com.talmeren.wph.rong.database.UserInfosDao;
import com.talmeren.wph.rong.message.ContactNotificationMessageProvider;
import com.talmeren.wph.ui.HomeGroupAct;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.wxapi.WXEntryActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.apache.http.Header;

/**
 * APP开启欢迎页面，在这里实现自动登录等操作
 * 
 */
public class StartAct extends BaseActivity {
	/**
	 * Remember-me flag read in onCreate with a default of true; resolveData writes it back after a
	 * successful login.
	 */
	private boolean state;

	/**
	 * Local user-info table from DBManager; getFriendsData writes each friend into it.
	 */
	private UserInfosDao mUserInfosDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.start_act);
		hideTitleView();
		visibleContentView();
		// Both flags default to true, so a device with nothing saved takes the first-launch path
		// to SplashAct.
		boolean first = appvar.GetValue(Constants.LANDING_FIRST, true);
		state = appvar.GetValue(Constants.KEY_LANDING_ISREMEMBER, true);
		LinearLayout layout = (LinearLayout) findViewById(R.id.start_act_linear);

		mUserInfosDao = DBManager.getInstance(this).getDaoSession().getUserInfosDao();
		// 如果是第一次登录的话，跳转到欢迎页面
		if (first) {
			defaultFinish();
			startActivity(new Intent(this, SplashAct.class));
		} else {
			if (state) {// 如果上次选择了记住我，自动登录
				setMainBackground(R.drawable.start_welcome_bg_1);
				// The password is read here under LOGIN_PT_PASSWOR, while resolveData stores the
				// server's password under LOGIN_PASSWOR.
				String userName = appvar.GetValue(Constants.LOGIN_USER_NAME, "");
				String pass = appvar.GetValue(Constants.LOGIN_PT_PASSWOR, "");
				// 如果账户名不为空、密码不为空，则自动登录
				if (!"".equals(userName) && !"".equals(pass)) {
					getJSONData(userName, pass);
				} else {
					defaultFinish();
					startActivity(new Intent(this, WXEntryActivity.class));
				}
			} else {
				defaultFinish();
				startActivity(new Intent(this, WXEntryActivity.class));
			}
		}

	}

	/**
	 * 请求服务器，登录操作
	 * 
	 * @param userName
	 * @param pass
	 */
	protected void getJSONData(String userName, String pass) {
		// When offline, a toast is shown and the activity finishes without starting another
		// screen.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			defaultFinish();
		} else {
			RequestParams params = new RequestParams();
			params.put("username", userName);
			params.put("password", pass);
			AsyncHttpClient client = new AsyncHttpClient();
			// Posts username and password as form fields; a non-null body goes to resolveData, and
			// a failure shows a toast and finishes.
			client.post(UriConfig.userLoginUri, params, new AsyncHttpResponseHandler() {

				public void onSuccess(int statusCode, Header[] headers, String content) {
					if (content != null) {
						resolveData(content);
					}
				};

				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					ToastShortMessage(R.string.dialog_network_message);
					defaultFinish();
				};
			});
		}

	}

	/**
	 * 处理返回的json数据
	 * 
	 * @param content
	 */
	protected void resolveData(String content) {
		if (!"".equals(content)) {
			// Parses the envelope with LoginMain as the type of its data payload.
			CommonJson<?> re = CommonJson.fromJson(content, LoginMain.class);
			String responseCode = re.getResponseCode();
			// The token is saved before the response code is checked, so it is written for
			// rejected logins too.
			appvar.saveValue(Constants.LOGIN_TOKEN, re.getResponseToken());
			// 如果返回的responseCode为1
			if ("1".equals(responseCode)) {
				LoginMain mLoginMain = (LoginMain) re.getResponseData();
				if (mLoginMain != null) {
					// Writes back state, which is true here because getJSONData is only called
					// from the remember-me branch of onCreate.
					appvar.saveValue(Constants.KEY_LANDING_ISREMEMBER, state);
					appvar.saveValue(Constants.LOGIN_PASSWOR, mLoginMain.getPassword());
					appvar.saveValue(Constants.LOGIN_SEX, mLoginMain.getSex());
					appvar.saveValue(Constants.LOGIN_BIRTHDAY, mLoginMain.getBirthday());
					appvar.saveValue(Constants.LOGIN_HEAD, mLoginMain.getHeadimg());
					appvar.saveValue(Constants.LOGIN_NC, mLoginMain.getNickname());
					appvar.saveValue(Constants.LOGIN_USER_ID, mLoginMain.getUser_id());
					appvar.saveValue(Constants.KEY_LEAGUE, mLoginMain.getSupplier_id());
					appvar.saveValue(Constants.KEY_BAOKU_NAME, mLoginMain.getSupplier_name());
					appvar.saveValue(Constants.LOGIN_CLOULD_TOKEN, mLoginMain.getCloud_token());
					// The same cloud token that was just stored is used for the chat connection; a
					// null or empty token skips it.
					String chatToken = mLoginMain.getCloud_token();
					if (chatToken != null && !"".equals(chatToken)) {
						setChatConnect(mLoginMain.getCloud_token());
					}
					// 跳转到主页
					defaultFinish();
					setIntentClass(HomeGroupAct.class);
				}

			} else {
				// Any code other than "1" is reported as a wrong account or password and returns
				// to WXEntryActivity.
				ToastShortMessage("账号或者密码错误！");
				defaultFinish();
				startActivity(new Intent(this, WXEntryActivity.class));
			}
		} else {
			ToastShortMessage("数据返回错误");
			defaultFinish();
			startActivity(new Intent(this, WXEntryActivity.class));
		}
	}

	/**
	 * 融云链接
	 * 
	 * @param token
	 */
	private void setChatConnect(String token) {
		// Connects to RongIM with the login's cloud token; only the success callback does work,
		// and the token-incorrect and error callbacks take no action.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			@Override
			public void onTokenIncorrect() {

			}

			@Override
			public void onSuccess(String userid) {
				refreshUserInfo();
				// RongEventUtils.init runs before getInstance so the instance has this context
				// before its listener is set.
				RongEventUtils.init(StartAct.this);
				RongEventUtils.getInstance().setOtherListener();
				RongIM.registerMessageTemplate(new ContactNotificationMessageProvider());
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {

			}
		});
	}

	/**
	 * 获取好友列表
	 */
	private void getFriendsData() {
		// Fetches the friend list with the stored login token and stores each friend in the local
		// user-info table with status "1"; insertOrReplace overwrites a matching row instead of
		// failing on a duplicate.
		RequestParams params = new RequestParams();
		params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		submitData(UriConfig.friendListUri, "", false, params, new OnLoadingDataSuccess() {

			@Override
			public void onSuccess(String content) {
				CommonJson<?> re = CommonJson.fromJson(content, FriendMain.class);
				String responseCode = re.getResponseCode();
				// 如果返回的responseCode为1
				if ("1".equals(responseCode)) {
					FriendMain mFriendMain = (FriendMain) re.getResponseData();
					List<FriendMain.FriendInfo> list = mFriendMain.getUsers();
					if (list != null && !list.isEmpty()) {
						UserInfos f;
						for (FriendMain.FriendInfo friend : list) {
							f = new UserInfos();
							f.setUserid(friend.getUser_id());
							String remark = friend.getRemark_name();
							// A non-empty remark name wins over the nickname; an empty remark
							// falls back to the nickname, and a null remark is not equal to "" and
							// so is stored as the username.
							if (!"".equals(remark)) {
								f.setUsername(remark);
							} else {
								f.setUsername(friend.getNickname());
							}
							f.setPortrait(friend.getHeadimg());
							f.setStatus("1");
							mUserInfosDao.insertOrReplace(f);
						}
					}
				}

			}
		});
	}
}

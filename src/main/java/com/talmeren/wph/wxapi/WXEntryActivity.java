/*
 * Login screen that signs a user in with a typed username and password or through WeChat
 * authorization, then saves the returned profile and opens the home screen. The WeChat path is a
 * chain of callbacks: onResp receives the auth code, getXWTokenData trades it for a token,
 * getXWUserInfoData fetches the profile, and getWPHLoginData posts it to the app's login endpoint.
 * Both paths end in resolveData, which stores the profile, clears cached friend info when the user
 * id changed, and connects to RongIM. The sameUser flag carries that change to the connect
 * callback, which reloads friends only for a new user.
 */
package com.talmeren.wph.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmeren.wph.R;
import com.talmeren.wph.common.http.AsyncHttpClient;
import com.talmeren.wph.common.http.AsyncHttpResponseHandler;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.FriendMain;
import com.talmeren.wph.entitys.LoginMain;
import com.talmeren.wph.entitys.WXToken;
import com.talmeren.wph.network.NetWorkUtil;
import com.talmeren.wph.rong.RongEventUtils;
import com.talmeren.wph.rong.database.DBManager;
import com.talmeren.wph.rong.database.UserInfos;
import com.talmeren.wph.rong.database.UserInfosDao;
import com.talmeren.wph.rong.message.ContactNotificationMessageProvider;
import com.talmeren.wph.ui.HomeGroupAct;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.ui.landing.ForgetPasswordAct;
import com.talmeren.wph.ui.landing.RegisterAct;
import com.talmeren.wph.utils.DensityUtils;
import com.talmeren.wph.view.EditTextWithDel;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

import org.apache.http.Header;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler
{
	/**
	 * WeChat API handle registered in intiWidget; it sends the auth request and dispatches the
	 * launching intent to this handler.
	 */
	private IWXAPI api;
	/**
	 * Request codes that onActivityResult uses to tell the register screen's result from the
	 * forgot-password screen's.
	 */
	private int REGISTER_CODE = 10;
	private int FORGET_PASSWORD = 12;
	/**
	 * Password typed at the moment of a username login; resolveData stores it only when the
	 * remember box is checked.
	 */
	private String ptPassword;
	private ModifyReceiver mModifyReceiver;
	private EditTextWithDel etDel_user,etDel_pass;
	protected CheckBox mCheckBox;
	/**
	 * Time in milliseconds of the last back press that did not exit; it starts at 0, so the first
	 * press always shows the hint.
	 */
	private long firstTime;
	private UserInfosDao mUserInfosDao;
	private Boolean ifExit;
	/**
	 * Starts true and is set false by resolveData when the logged-in id differs from the stored
	 * one; nothing in this class sets it back to true.
	 */
	private boolean sameUser=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.landing_act);
		setBaseTitle("登录");
		visibleContentView();
		setMainBackground(R.drawable.landing_bg);
		intiWidget();
		// The receiver refills the login fields when the modify-password broadcast arrives and is
		// unregistered in onDestroy.
		mModifyReceiver = new ModifyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.MODIFY_PASSWORD_LANDING);
		registerReceiver(mModifyReceiver, filter);
	}
	private void intiWidget() {
		mUserInfosDao = DBManager.getInstance(this).getDaoSession().getUserInfosDao();
		appvar.saveValue(Constants.LANDING_FIRST, false);
		
		etDel_user=(EditTextWithDel) findViewById(R.id.landing_act_etDel_user);
		etDel_pass=(EditTextWithDel) findViewById(R.id.landing_act_etDel_pass);	
		mCheckBox=(CheckBox) findViewById(R.id.landing_act_checkBox);
		Button btn_landing=(Button) findViewById(R.id.landing_act_btn_landing);
		TextView tv_WXLanding=(TextView) findViewById(R.id.landing_act_tv_WXLanding);
		TextView tv_register=(TextView) findViewById(R.id.landing_act_tv_register);
		TextView tv_losePassword=(TextView) findViewById(R.id.landing_act_tv_losePassword);
		
		btn_landing.setOnClickListener(this);
		tv_WXLanding.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_losePassword.setOnClickListener(this);
		
		// Fields are prefilled only when the remember flag is set; the password comes from the
		// plain copy that resolveData writes as empty when the box was unchecked.
		boolean remember = appvar.GetValue(Constants.KEY_ISREMEMBER, false);
		mCheckBox.setChecked(remember);

		if(remember)
		{
			etDel_user.setText(appvar.GetValue(Constants.LOGIN_USER_NAME, ""));				
			etDel_pass.setText(appvar.GetValue(Constants.LOGIN_PT_PASSWOR, ""));
		}
		
		api= WXAPIFactory.createWXAPI(this,Constants.APP_ID,false);
		api.registerApp(Constants.APP_ID);
		// handleIntent passes any SDK request or response carried by the launching intent to onReq
		// or onResp on this activity.
		api.handleIntent(getIntent(), this);
		
		// 保存相册图片的宽度
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int albumWidth = DensityUtils.getPartyImageWidth(this,
				screenWidth, 1, 3);
		appvar.saveValue(Constants.ALBUM_IMAGE_WEIGHT,
				albumWidth);
		
		// The listener is attached after setChecked above, so restoring the saved state does not
		// save it again; each later toggle is written to KEY_ISREMEMBER at once.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 记住密码
				appvar.saveValue(Constants.KEY_ISREMEMBER,
						isChecked);
			}
		});
	}
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch(v.getId())
		{
		case R.id.landing_act_btn_landing:
			// Empty fields are rejected before any request; input is not trimmed, so
			// whitespace-only text passes.
			String user=etDel_user.getText().toString();
			ptPassword=etDel_pass.getText().toString();
			if("".equals(user))
			{
				ToastShortMessage(R.string.landing_et_user_is_empty);
				return;
			}
			if("".equals(ptPassword))
			{
				ToastShortMessage(R.string.landing_et_password_is_empty);
				return;
			}
			RequestParams params=new RequestParams();
			params.put("username", user);
			params.put("password", ptPassword);
			// visible true marks a username login: it opens the loading dialog and makes
			// resolveData save the username and password.
			getWPHLoginData(UriConfig.userLoginUri, params,true);
			break;
		case R.id.landing_act_tv_WXLanding:
			// A missing WeChat app ends with break and still reaches super.btnOnClick, whereas the
			// network check below returns and skips it.
			if (!getAppExist()) {
				ToastLongMessage("请先安装微信和登录微信，才能通过微信授权!");
				break;
			}
			if(!NetWorkUtil.isNetworkAvailable(this))
			{
				ToastShortMessage(getResources().getString(R.string.dialog_network_error));
				return;
			}
			ToastLongMessage("正在开启微信…");
			// The snsapi_userinfo scope asks for a code that can later read the user's profile;
			// the result comes back through onResp.
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			api.sendReq(req);
			break;
		case R.id.landing_act_tv_register:
			// Results from these screens return to onActivityResult under the request codes above.
			startActivityForResult(RegisterAct.class, REGISTER_CODE);
			break;
		case R.id.landing_act_tv_losePassword:
			startActivityForResult(ForgetPasswordAct.class, FORGET_PASSWORD);
			break;
		}
		// Runs after the switch for every click except the early returns.
		super.btnOnClick(v, leftBtn);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen may finish without a result intent, in which case both branches are
		// skipped.
		if(data != null){
			if(REGISTER_CODE == requestCode && resultCode == RESULT_OK){
				// Register returns the new user name; forgot-password returns both the mobile
				// number and the new password.
				String user = data.getStringExtra("userName");
				etDel_user.setText(user);
			}else if(FORGET_PASSWORD == requestCode && resultCode == RESULT_OK){
				String mobile = data.getStringExtra("mobile");
				String pass = data.getStringExtra("password");
				etDel_user.setText(mobile);
				etDel_pass.setText(pass);
			}
		}
	}
	
	/**
	 * Left empty: this screen only sends requests to WeChat and handles the responses.
	 */
	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		// errCode 0 is success and carries a SendAuth.Resp with the auth code; -2 and -4 map to
		// the cancel and deny messages, and any other code to the unknown-error message.
		if(resp.errCode==0)
		{
			// 获取授权code 
			String code=((SendAuth.Resp) resp).code;
			// 获取微信用户信息
			getXWTokenData(code);
			
		}else if(-2 == resp.errCode){
			ToastShortMessage(R.string.errcode_cancel);
		}
		else if(-4 == resp.errCode){
			ToastShortMessage(R.string.errcode_deny);
		}else{
			ToastShortMessage(R.string.errcode_unknown);
		}
	}

	/**
	 * 通过授权码获取微信Token
	 * @param code
	 */
	private void getXWTokenData(final String code) {
		// Exchanges the auth code for a WXToken with a GET to xwTokenUri using the app's id and
		// credentials; on success it chains straight to getXWUserInfoData.
		if(!NetWorkUtil.isNetworkAvailable(this))
		{
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			return;
		}
		RequestParams params=new RequestParams();
		params.put("appid",Constants.APP_ID);
		params.put("secret", Constants.APP_SECRET);
		params.put("code", code);
		params.put("grant_type", "authorization_code");
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(UriConfig.xwTokenUri, params, new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				// The dialog opened here stays up through the user-info request and is closed by
				// getWPHLoginData's handler, which opens none of its own since visible is false.
				loadDialog=showLoadingDialog(getString(R.string.text_login_msg));
			}

			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				// On a null body nothing further is requested.
				if(content!=null)
				{
					Gson gson=new Gson();
					
					WXToken mWXToken=gson.fromJson(content, WXToken.class);
					getXWUserInfoData(mWXToken);
				}
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Failure closes the dialog; a null body is shown as a timeout dialog, and any
				// other body as a short network toast.
				if(loadDialog!=null&&loadDialog.isShowing())
				{
					loadDialog.dismiss();
				}
				if(content == null) {
					showMessageDialog(getString(R.string.dialog_network_timeOut));
				}else {
					ToastShortMessage(R.string.dialog_network_message);
				}
			}
		});
	}
	/**
	 * 获取微信用户的信息
	 */
	private void getXWUserInfoData(final WXToken mWXToken)
	{
		if(!NetWorkUtil.isNetworkAvailable(this))
		{
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			return;
		}
		RequestParams params=new RequestParams();
		// The token's access_token and openid identify whose profile the GET returns.
		params.put("access_token",mWXToken.getAccess_token());
		params.put("openid", mWXToken.getOpenid());
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(UriConfig.xwUserInfoUri, params, new AsyncHttpResponseHandler(){

			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				if(content!=null)
				{
					Gson gson=new Gson();
					
					WXToken.XWUserInfo mXWUserInfo=gson.fromJson(content, WXToken.XWUserInfo.class);
					
					// Profile fields are reposted to the app's login endpoint with visible false,
					// so resolveData takes the WeChat branch.
					RequestParams params=new RequestParams();
					params.put("openid", mXWUserInfo.getOpenid());
					params.put("nickname", mXWUserInfo.getNickname());
					params.put("sex", mXWUserInfo.getSex());
					params.put("unionid", mXWUserInfo.getUnionid());
					params.put("headimg", mXWUserInfo.getHeadimgurl());
					getWPHLoginData(UriConfig.wxLoginUri, params,false);
				}
			};
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(loadDialog!=null&&loadDialog.isShowing())
				{
					loadDialog.dismiss();
				}
				if(content == null) {
					showMessageDialog(getString(R.string.dialog_network_timeOut));
				}else {
					ToastShortMessage(R.string.dialog_network_message);
				}
			}
		});
	}
	/**
	 * 获取登录接口
	 */
	protected void getWPHLoginData(String uri,RequestParams params,final boolean visible) {
		// Shared by both login paths: posts params to uri and hands any non-null body to
		// resolveData.
		if(!NetWorkUtil.isNetworkAvailable(this))
		{
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			return;
		}
		AsyncHttpClient client=new AsyncHttpClient();
		
		client.post(uri, params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// Only username logins open a dialog here; WeChat logins reuse the one opened by
				// the token request.
				if(visible)
				{
					loadDialog=showLoadingDialog(getString(R.string.text_login_msg));
				}
			}
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				// Dismissed before parsing, so the dialog closes even when resolveData then shows
				// an error toast.
				if(loadDialog!=null&&loadDialog.isShowing())
				{
					loadDialog.dismiss();
				}
				if(content!=null)
				{
					resolveData(content,visible);
				}
			};
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(loadDialog!=null&&loadDialog.isShowing())
				{
					loadDialog.dismiss();
				}
				if(content == null) {
					showMessageDialog(getString(R.string.dialog_network_timeOut));
				}else {
					ToastShortMessage(R.string.dialog_network_message);
				}
			}
		});
		
	}
	/**
	 * 解析获取登录信息
	 */
	protected void resolveData(String content,boolean visible) {
		// An empty body shows the data-error toast; a non-empty one is parsed as a CommonJson
		// wrapping LoginMain.
		if(!"".equals(content))
		{
			CommonJson<?> re=CommonJson.fromJson(content, LoginMain.class);
			String responseCode=re.getResponseCode();
			// 保存Token
			appvar.saveValue(Constants.LOGIN_TOKEN, re.getResponseToken());
			// Only code "1" counts as success; every other code shows the wrong account or
			// password toast.
			if("1".equals(responseCode))
			{
				LoginMain mLoginMain=(LoginMain)re.getResponseData();
				if(null != mLoginMain){
					String currUserId = mLoginMain.getUser_id();
					String saveUserId = appvar.GetValue(Constants.LOGIN_USER_ID, "");
					// An id that differs from the last stored one clears all cached UserInfos and
					// flags the later friend reload; currUserId must not be null here.
					if(!currUserId.equals(saveUserId)) {
						sameUser = false;
						mUserInfosDao.deleteAll();
					}
					if(visible) { // 用户名登录
						// 保存是否记住密码
						appvar.saveValue(Constants.KEY_LANDING_ISREMEMBER, mCheckBox.isChecked());
						appvar.saveValue(Constants.LOGIN_USER_NAME, mLoginMain.getUsername());
						// The plain password is kept only when remember is checked; otherwise an
						// empty string overwrites any earlier copy, so the next prefill leaves the
						// password blank.
						appvar.saveValue(Constants.LOGIN_PT_PASSWOR, mCheckBox.isChecked() ? ptPassword : "");
						appvar.saveValue(Constants.LOGIN_TYPE, "0");
					}else { // 微信登录
						// WeChat logins blank the stored username and keep the unionid instead;
						// LOGIN_TYPE records the path as "0" for username or "1" for WeChat.
						appvar.saveValue(Constants.LOGIN_USER_NAME, "");
						appvar.saveValue(Constants.LOGIN_UNION_ID, mLoginMain.getUnionid());
						appvar.saveValue(Constants.LOGIN_TYPE, "1");
					}
					appvar.saveValue(Constants.LOGIN_PASSWOR, mLoginMain.getPassword());
					appvar.saveValue(Constants.LOGIN_SEX, mLoginMain.getSex());
					appvar.saveValue(Constants.LOGIN_BIRTHDAY, mLoginMain.getBirthday());
					appvar.saveValue(Constants.LOGIN_HEAD, mLoginMain.getHeadimg());
					appvar.saveValue(Constants.LOGIN_NC, mLoginMain.getNickname());
					// Saved after the comparison above, so the next login compares against this
					// id.
					appvar.saveValue(Constants.LOGIN_USER_ID, currUserId);
					appvar.saveValue(Constants.KEY_LEAGUE, mLoginMain.getSupplier_id());
					appvar.saveValue(Constants.KEY_BAOKU_NAME, mLoginMain.getSupplier_name());
					appvar.saveValue(Constants.LOGIN_CLOULD_TOKEN, mLoginMain.getCloud_token());
					String chatToken = mLoginMain.getCloud_token();
					// The chat connection is tried only with a non-empty cloud token; the home
					// screen opens either way.
					if(chatToken != null && !"".equals(chatToken))
						setChatConnect(mLoginMain.getCloud_token());
					setIntentClass(HomeGroupAct.class);
				}
			}else
			{
				ToastShortMessage("账号或者密码错误！");
			}
		}else
		{
			ToastShortMessage("数据返回错误");
		}
	}	

	private void setChatConnect(String token) {
		// On connect success it refreshes user info, sets up RongEventUtils and the contact
		// notification template, then reloads friends when sameUser is false; the incorrect-token
		// and error callbacks do nothing.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
			}
			@Override
			public void onSuccess(String userid) {
				refreshUserInfo();
				RongEventUtils.init(WXEntryActivity.this);
				RongEventUtils.getInstance().setOtherListener();
				// 注册自定义会话的Provider
				RongIM.registerMessageTemplate(new ContactNotificationMessageProvider());
				if(!sameUser) {
					getFriendsData();
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
	}

	private void getFriendsData(){
		RequestParams params=new RequestParams();
		// Uses the session token that resolveData saved.
		params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		submitData(UriConfig.friendListUri, "", false, params, new OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				CommonJson<?> re=CommonJson.fromJson(content, FriendMain.class);
				String responseCode=re.getResponseCode();
				if("1".equals(responseCode))
				{
					FriendMain mFriendMain=(FriendMain)re.getResponseData();

					List<FriendMain.FriendInfo> list = mFriendMain.getUsers();
					// insertOrReplace overwrites a row with the same key instead of failing, so
					// reloading the list again is harmless.
					if(list != null && !list.isEmpty()){
						for(FriendMain.FriendInfo friend : list){
							UserInfos f = new UserInfos();
							f.setUserid(friend.getUser_id());
							String remark = friend.getRemark_name();
							// A non-empty remark name wins over the nickname; a null remark also
							// fails the empty check and is stored as the username.
							if(!"".equals(remark)){
								f.setUsername(remark);
							}else{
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
	/**
	 * 判断微信是否安装
	 * @return
	 */
	private boolean getAppExist() {
		// Looks up the WeChat app package; NameNotFoundException means it is not installed and
		// yields false.
		PackageInfo packageInfo = null;

		try {
			packageInfo = getPackageManager().getPackageInfo("com.tencent.mm",
					0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Back needs two presses within 3000 ms to finish. Example: a first press at 10000 stores that
	 * time and shows the hint; a second at 11500 gives 1500 < 3000 and exits, while one at 14000
	 * gives 4000 and restarts the wait. Every back press is consumed by returning true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode== KeyEvent.KEYCODE_BACK){//点击返回
			// 双击退出
			// 判断时间
			if (System.currentTimeMillis() - firstTime < 3000) {
				ifExit = true;
			} else {
				firstTime = System.currentTimeMillis();
				ifExit = false;
				ToastShortMessage("再按一次退出");
			}
			if (ifExit) {
				finish();
			}
			return true;
		}else{

			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mModifyReceiver != null){
			unregisterReceiver(mModifyReceiver);
		}
	}

	private class ModifyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refills both fields from the currently stored username and plain password each time
			// the modify-password broadcast arrives.
			if(Constants.MODIFY_PASSWORD_LANDING.equalsIgnoreCase(intent.getAction())) {{
				etDel_user.setText(appvar.GetValue(Constants.LOGIN_USER_NAME,""));
				etDel_pass.setText(appvar.GetValue(Constants.LOGIN_PT_PASSWOR,""));
			}
			}
		}
	}
}

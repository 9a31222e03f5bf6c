/*
 * Main screen whose five bottom radio buttons each swap a child screen into the
 * home_linear_content container through setContainerView. initMenuBtns builds the shop web address
 * from the saved login values, passes it to a background service and shows the find screen first.
 * onCreate also registers a network observer and asks the server whether a newer app version
 * exists. The back key needs two presses within three seconds to close the app.
 */
package com.talmeren.wph.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.talmeren.wph.R;
import com.talmeren.wph.common.http.AsyncHttpClient;
import com.talmeren.wph.common.http.AsyncHttpResponseHandler;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.AppMain;
import com.talmeren.wph.entitys.WebParams;
import com.talmeren.wph.network.NetChangeObserver;
import com.talmeren.wph.network.NetWorkUtil;
import com.talmeren.wph.network.NetworkStateReceiver;
import com.talmeren.wph.ui.base.AbstractActGroup;
import com.talmeren.wph.ui.chat.ChatGroupAct;
import com.talmeren.wph.ui.find.FindGroupAct;
import com.talmeren.wph.ui.my.MyAct;
import com.talmeren.wph.utils.ApplicationVar;
import com.talmeren.wph.utils.UpdateApp;

import org.apache.http.Header;

/**
 * 首页面
 */
public class HomeGroupAct extends AbstractActGroup {

		
	/**
	 * 动态注册广播方式监听当前网络连接状态
	 */
	private NetChangeObserver netChangeObserver;
	
	/**
	 * 更新App
	 */
	private UpdateApp mUpdateApp;
	
	/**
	 * Application object holding the saved login values, read through GetValue with an empty
	 * default.
	 */
	private ApplicationVar appvar;
	/**
	 * Shop address with login query parameters, built in initMenuBtns and used by both the shop
	 * tab and the background service.
	 */
	private String webUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The title feature has to be requested before setContentView, and the layout is set
		// before super.onCreate runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_group);
		super.onCreate(savedInstanceState);
		initOtherView();
		registerNetworkBroadcast();
		updateApp();
	}
	
	/**
	 * 1、给底部的每个按钮加事件
	 * 2、在本应用中开启一个程序后台运行服务
	 */
	@Override
 	protected void initMenuBtns(){
		
		appvar= (ApplicationVar) getApplication();
		String type=appvar.GetValue(Constants.LOGIN_TYPE, "");
		StringBuilder sb=new StringBuilder();
		// Login type 1 sends the union id, and any other type, including an empty one, sends the
		// user name. For example, type 1 gives &unionid=...&type=1&password=...
		if("1".equals(type)){
			sb.append("&unionid=").append(Uri.encode(appvar.GetValue(Constants.LOGIN_UNION_ID, "")));
			
		}else{
			sb.append("&username=").append(Uri.encode(appvar.GetValue(Constants.LOGIN_USER_NAME, "")));
		}		
		// Uri.encode escapes each value so characters such as & or spaces cannot break the query
		// string.
		sb.append("&type=").append(type).append("&password=").append(Uri.encode(appvar.GetValue(Constants.LOGIN_PASSWOR, "")));
		
		webUri=UriConfig.webWphUri+sb.toString();
		Intent mIntent = new Intent(this, BackRunService.class);
		mIntent.putExtra("uri", webUri);
		startService(mIntent);
		 
 		RadioButton radioBtn_home = (RadioButton) findViewById(R.id.home_radioBtn_find);
 		RadioButton radioBtn_playFriend = (RadioButton) findViewById(R.id.home_radioBtn_playFriend);
		RadioButton radioBtn_shop= (RadioButton) findViewById(R.id.home_radioBtn_shop);
		RadioButton radioBtn_my= (RadioButton) findViewById(R.id.home_radioBtn_my);
		RadioButton radioBtn_play= (RadioButton) findViewById(R.id.home_radioBtn_play);
		CheckedChangeListener listener = new CheckedChangeListener();
		// Calling the listener by hand with true shows the find screen at start without waiting
		// for a checked-state change.
		listener.onCheckedChanged(radioBtn_home, true);
		radioBtn_home.setOnCheckedChangeListener(listener);
		radioBtn_playFriend.setOnCheckedChangeListener(listener);
		radioBtn_shop.setOnCheckedChangeListener(listener);
		radioBtn_my.setOnCheckedChangeListener(listener);
		radioBtn_play.setOnCheckedChangeListener(listener);
	}

	private class CheckedChangeListener implements
			android.widget.CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A check change also fires for the button being unchecked, and ignoring false keeps
			// it to one screen load per tap.
			if (isChecked) {
				WebParams mWebParams;
				// Native tabs pass null parameters; the two web tabs pass a WebParams holding a
				// title, an address and a flag.
				switch (buttonView.getId()) {
				case R.id.home_radioBtn_find:
					setContainerView("find", FindGroupAct.class,null);// 不带参数
					break;
				case R.id.home_radioBtn_playFriend:
					setContainerView("friend", ChatGroupAct.class,null);// 不带参数
					break;
				case R.id.home_radioBtn_shop:
					// The shop tab opens the login-bearing webUri, so it relies on initMenuBtns
					// having built it.
					mWebParams = new WebParams("青竹轩", webUri,true);
					setContainerView("wph", WebViewAct.class, mWebParams);
					break;
				case R.id.home_radioBtn_play:
					mWebParams = new WebParams("玩", UriConfig.playUri,true);
					setContainerView("play", WebViewAct.class, mWebParams);
					break;
				case R.id.home_radioBtn_my:
					setContainerView("my",MyAct.class,null);// 不带参数					
					break;
				}
			}
		}

	}
	
	@Override
	protected ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.home_linear_content);
	}

	
	private void initOtherView(){
		
	}

 
	
	/**
	 * 更新App
	 */
	private void updateApp() {

		// With no network the update request is skipped and only a toast is shown.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
		} else {
			mUpdateApp = new UpdateApp(this);
			RequestParams params = new RequestParams();
			// Sends the installed version name together with a fixed type of 0.
			params.put("version", mUpdateApp.getVerName());
			params.put("type", "0");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(UriConfig.appUpdateUri, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							// Only a non-null body whose response code is 1 reaches
							// judgeAppVersion; any other code is ignored.
							if (content != null) {
								CommonJson<?> re = CommonJson.fromJson(content,
										AppMain.class);
								String responseCode = re.getResponseCode();
								if ("1".equals(responseCode)) {
									AppMain mAppMain = (AppMain) re
											.getResponseData();
									mUpdateApp.judgeAppVersion(mAppMain, false);
								}
							}
						}

					});
		}

	}
	
	/**
	 * 注册网络连接广播监听
	 */
	private void registerNetworkBroadcast() {
		// The observer is kept in a field so onDestroy can remove this same instance from
		// NetworkStateReceiver.
		netChangeObserver = new NetChangeObserver() {
			@Override
			public void onConnect(NetWorkUtil.netType type) {
				super.onConnect(type);
			}

			@Override
			public void onDisConnect() {
				super.onDisConnect();

			}
		};
		NetworkStateReceiver.registerObserver(netChangeObserver);
	}

	/**
	 * Time of the last back press that showed the quit hint. It is zero at start, so the first
	 * press always falls outside the window.
	 */
	private long firstTime;
	private Boolean ifExit;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 返回键退出

		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, a press at 10.0 s stores firstTime and shows the hint. A second press
			// at 12.5 s is 2500 ms later, under 3000, so the app exits; a press at 13.5 s would
			// restart the window instead.
			if ((System.currentTimeMillis() - firstTime) < 3 * 1000) {
				ifExit = true;
			} else {
				firstTime = System.currentTimeMillis();
				ifExit = false;
				ToastShortMessage(R.string.main_group_again_quit);
			}
			if (ifExit) {

				// The FINISH_MY_VIEW broadcast lets screens such as WebViewAct clear cookies,
				// history and cache before this activity finishes.
				Intent CookieFinish = new Intent(
						Constants.FINISH_MY_VIEW);
				sendBroadcast(CookieFinish);
				finish();
			}
		} else {
			// Other keys keep their default handling, while the back key always reports handled.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mUpdateApp != null) {
			// mUpdateApp stays null when no network was found at start, so the null check is
			// needed.
			mUpdateApp.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (netChangeObserver != null) {
			// Removes the observer so NetworkStateReceiver no longer calls into a destroyed
			// activity.
			NetworkStateReceiver.removeRegisterObserver(netChangeObserver);
		}
	}

}

/*
 * Runs a phone-number registration screen: a verification code is requested for an 11-character
 * number, then the code, nickname and password are checked locally and posted to the register
 * endpoint. A successful code request starts a one-second countdown on the code button. runnable
 * posts message 1 to mHandler, and field second holds the remaining count and guards against a
 * repeat request. Both server replies are turned into a code string by resolveSubmitData, and a
 * successful registration returns the number as the userName extra before finishing.
 */
package com.talmeren.wph.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.talmeren.wph.R;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.view.EditTextWithDel;

import org.json.JSONException;

public class RegisterAct extends BaseActivity {

	private Button btn_get_provingCode;
	
	private EditTextWithDel etDel_moble; // 手机号码
	private EditTextWithDel etDel_yzCode; // 验证码
	private EditTextWithDel etDel_nc; // 用户昵称
	private EditTextWithDel etDel_pass; // 用户密码
	private EditTextWithDel etDel_confirm_pass; // 用户确认密码
	
	/**
	 * Filled from the phone field on each Next click, before validation, and read by the
	 * registration callback as the userName extra.
	 */
	private String mobile;
	/**
	 * 重新获取验证码的倒计时秒数
	 */
	private int MAXI = 60;
	
	/**
	 * Remaining countdown seconds; equals MAXI while no countdown runs.
	 */
	private int second = MAXI;
	
	/**
	 * Each message 1 lowers second and either schedules the next tick one second later or, at 0,
	 * restores the button. Starting from 60, the first tick shows (59), and the 60th tick, about
	 * 59 seconds later, brings second to 0 and resets it to 60 with the original label.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				second--;
				if (second <= 0) {
					second = MAXI;
					btn_get_provingCode.setText(R.string.register_btn_proving);
					btn_get_provingCode.setBackgroundResource(R.drawable.register_yanzhen_btn_bg);
				} else {
					mHandler.postDelayed(runnable, 1 * 1000);
					btn_get_provingCode.setText(getString(R.string.register_btn_again_proving)  + "(" + second + ")");
					btn_get_provingCode.setBackgroundResource(R.drawable.register_yanzhen_no_btn_bg);
				}
				break;
			}
		};
	};

	/**
	 * Only posts message 1, so it can start the first tick from a new thread while the UI work
	 * still runs in handleMessage.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both removals are needed: a pending delayed runnable or an already queued message 1
		// would otherwise touch the button after the activity is gone.
		mHandler.removeCallbacks(runnable);
		mHandler.removeMessages(1);
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.register_act);
		
		setBaseTitle("注册");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		
		intiWidget();
		visibleContentView();
	}

	private void intiWidget() {
		etDel_moble = (EditTextWithDel) findViewById(R.id.register_datum_act_etDel_moble);
		etDel_yzCode = (EditTextWithDel) findViewById(R.id.register_act_etDel_yzCode);
		etDel_nc = (EditTextWithDel) findViewById(R.id.register_act_etDel_nc);
		etDel_pass = (EditTextWithDel) findViewById(R.id.register_act_etDel_pass);
		etDel_confirm_pass = (EditTextWithDel) findViewById(R.id.register_act_etDel_confirm_pass);
		
		btn_get_provingCode = (Button) findViewById(R.id.register_btn_get_provingCode);
		Button btn_next = (Button) findViewById(R.id.register_btn_next);
		
		btn_get_provingCode.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		
		// The code button is clickable only while the number has exactly 11 characters;
		// clearContent disables it too.
		etDel_moble.setAfterTextChangedLisener(new EditTextWithDel.AfterTextChangedLisener() {
			
			@Override
			public void afterTextChanged(Editable s,CharSequence temp) {
				if(temp.length() == 11){
					btn_get_provingCode.setClickable(true);
					btn_get_provingCode.setBackgroundResource(R.drawable.register_yanzhen_btn_bg);
				}else{
					btn_get_provingCode.setClickable(false);
					btn_get_provingCode.setBackgroundResource(R.drawable.register_yanzhen_no_btn_bg);
				}
			}
			@Override
			public void clearContent() {
				btn_get_provingCode.setClickable(false);
				btn_get_provingCode.setBackgroundResource(R.drawable.register_yanzhen_no_btn_bg);
			}
		});
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.register_btn_get_provingCode: // 获取验证码
			String btnName = btn_get_provingCode.getText().toString();
			// This label check is what blocks a request during a countdown, since the running
			// label carries a seconds suffix.
			if (getString(R.string.register_btn_proving).equals(btnName)) {
				String mobile = etDel_moble.getText().toString();
				if(mobile.length() != 11){
					ToastShortMessage(R.string.register_toast_mobibe_error);
					return;
				}
				if (second != MAXI && second != 0) {
					ToastShortMessage(R.string.register_toast_is_process_get_code);
					break;
				}
				
				RequestParams params = new RequestParams();
				params.put("mobile", mobile);
				params.put("type", "0");
				// The countdown starts in the callback, not here, so a rejected request never
				// locks the button.
				submitData(UriConfig.yzCodeUri,"正在获取验证码…", true, params, getCodeOnLoadingDataSuccess());
			}
			break;
		case R.id.register_btn_next: // 下一步
			mobile = etDel_moble.getText().toString();
			String provingCode = etDel_yzCode.getText().toString();
			String nc = etDel_nc.getText().toString();
			String password = etDel_pass.getText().toString();
			String confirm_password = etDel_confirm_pass.getText().toString();
			// Checks stop at the first failure with return, which also skips the trailing
			// super.btnOnClick call; a short password clears the password field and a mismatch
			// clears only the confirmation field.
			if("".equals(mobile)){
				ToastShortMessage(R.string.forget_pass_moblie_is_not_empty);
				return;
			}
			if(mobile.length() != 11){
				ToastShortMessage(R.string.register_toast_mobibe_error);
				return;
			}
			if("".equals(provingCode)){
				ToastShortMessage(R.string.register_toast_proving_code_empty);
				return;
			}
			if("".equals(nc)){
				ToastShortMessage(R.string.register_toast_user_nc_empty);
				return;
			}
			if("".equals(password)){
				ToastShortMessage(R.string.register_toast_password_empty);
				return;
			}
			if(password.length() < 6){
				etDel_pass.setText("");
				ToastShortMessage(R.string.forget_pass_pass_length_less_6);
				return;
			}
			if(!password.equals(confirm_password)){
				ToastShortMessage(R.string.register_toast_confirm_pass_differ);
				etDel_confirm_pass.setText("");
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put("nickname", nc);
			params.put("username", mobile);
			params.put("password", password);
			params.put("confirm_password", confirm_password);
			params.put("code", provingCode);
			submitData(UriConfig.webRigisterUri,"正在注册,请稍后…", true, params, getRegistOnLoadingDataSuccess());
			
			break;
		}
		super.btnOnClick(v, true);
	}
	
	/**
	 * Builds the code-request callback. If parsing throws, responseCode stays empty and the reply
	 * falls through to the generic failure toast. Code 1 starts the countdown on a new thread
	 * whose runnable only posts message 1 to mHandler. Every other branch shows its own toast and
	 * resets second.
	 */
	private OnLoadingDataSuccess getCodeOnLoadingDataSuccess() {
		return new OnLoadingDataSuccess() {
			
			@Override
			public void onSuccess(String data) {
				String responseCode = "";
				try {
					responseCode = resolveSubmitData(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if("1".equals(responseCode))
				{
					new Thread(runnable).start();
				}
				else if("118".equals(responseCode))
				{
					// Resetting second to MAXI lets the next click pass the countdown guard and count in full.
					second = MAXI;
					ToastShortMessage("该用户已存在");
				}
				else if("132".equals(responseCode))
				{
					second = MAXI;
					ToastShortMessage("手机号码错误");
				}
				else if("133".equals(responseCode))
				{
					second = MAXI;
					ToastShortMessage("该手机号码已注册");
				}
				else if("136".equals(responseCode) || "137".equals(responseCode))
				{
					second = MAXI;
					ToastShortMessage("验证码错误");
				}
				else
				{
					second = MAXI;
					ToastShortMessage("发送短信失败");
				}
			}
		};
	}
	
	/**
	 * Builds the registration callback: on code 1 the field mobile is returned as userName with
	 * RESULT_OK and the screen finishes; a JSON parse failure leaves the code empty and shows the
	 * generic failure toast.
	 */
	private OnLoadingDataSuccess getRegistOnLoadingDataSuccess() {
		return new OnLoadingDataSuccess() {
			
			@Override
			public void onSuccess(String data) {
				String responseCode = "";
				try {
					responseCode = resolveSubmitData(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if("1".equals(responseCode))
				{
					ToastShortMessage("用户注册成功");
					Intent intent = new Intent();
					intent.putExtra("userName", mobile);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if("118".equals(responseCode))
				{
					ToastShortMessage("该用户已存在");
				}
				else if("137".equals(responseCode) || "138".equals(responseCode))
				{
					ToastShortMessage("验证码错误");
				}
				else
				{
					ToastShortMessage("用户注册失败");
				}
			}
		};
	}

}

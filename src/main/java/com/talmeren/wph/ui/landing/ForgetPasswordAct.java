/*
 * Resets a forgotten password in two server calls. An 11-digit mobile number first requests an SMS
 * code; then the number, the code and a new password entered twice are submitted. When the server
 * accepts a code request, a countdown starts, driven by mHandler and runnable. Each tick lowers
 * second, schedules the next tick a second later and shows the remaining time on the code button.
 * When second reaches 0 it is reset to MAXI and the button is restored. On success the mobile
 * number and the new password go back to the caller as result extras, and the screen closes.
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
import org.json.JSONObject;

/**
 * 类名：ForgetPasswordAct.java
 * 包名：com.talmeren.wph.ui.landing
 * 功能描述：忘记密码
 */
public class ForgetPasswordAct extends BaseActivity {
	
	private EditTextWithDel etDel_mobile, etDel_yzCode, et_new_pass, et_confirm;
	
	private Button btn_get_provingCode;
	
	/**
	 * MAXI is the countdown length in ticks; second equal to MAXI means no countdown is running.
	 */
	private int MAXI = 60;
	private int second = MAXI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentLayout(R.layout.forget_password_act);
        setBaseTitle("忘记密码");
        Button btn_left = getTopBtn_left();
        btn_left.setBackgroundResource(R.drawable.title_back_img);
        btn_left.setVisibility(View.VISIBLE);
        visibleContentView();
        
        intiWidget();
    }
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Each message is one tick. From 60, the first tick shows 59, and the tick that
				// brings second to 0 resets it to 60 and restores the label, so the label counts
				// from 59 down to 1.
				second--;
				if (second <= 0) {
					second = MAXI;
					btn_get_provingCode.setText(R.string.register_btn_proving);
					btn_get_provingCode.setBackgroundResource(R.drawable.register_yanzhen_btn_bg);
				} else {
					postDelayed(runnable, 1000);
					btn_get_provingCode.setText(getString(R.string.register_btn_again_proving) + "(" + second + ")");
					btn_get_provingCode.setBackgroundResource(R.drawable.register_yanzhen_no_btn_bg);
				}
				break;
			}
		}
	};
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued ticks and posted runnables are removed so no further countdown step is scheduled
		// from them.
		mHandler.removeCallbacks(runnable);
		mHandler.removeMessages(1);
	}
	
	private void intiWidget() {
		etDel_mobile = (EditTextWithDel) findViewById(R.id.forget_password_act_etDel_mobile);
		
		btn_get_provingCode = (Button) findViewById(R.id.forget_password_btn_get_provingCode);
		etDel_yzCode = (EditTextWithDel) findViewById(R.id.forget_password_act_etDel_yzCode);
		
		et_new_pass = (EditTextWithDel) findViewById(R.id.forget_password_et_new_pass);
		et_confirm = (EditTextWithDel) findViewById(R.id.forget_password_et_confirm);
		Button btn_modify = (Button) findViewById(R.id.forget_password_btn_modify);
		
		btn_get_provingCode.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
		
		etDel_mobile.setAfterTextChangedLisener(new EditTextWithDel.AfterTextChangedLisener() {
			
			@Override
			public void clearContent() {
				btn_get_provingCode.setClickable(false);
				btn_get_provingCode.setBackgroundResource(R.drawable.register_yanzhen_no_btn_bg);
			}
			
			@Override
			public void afterTextChanged(Editable s, CharSequence temp) {
				// Only exactly 11 characters enable the code button; clearing the field disables
				// it as well.
				if(temp.length() == 11) {
					btn_get_provingCode.setClickable(true);
					btn_get_provingCode.setBackgroundResource(R.drawable.register_yanzhen_btn_bg);
				} else {
					btn_get_provingCode.setClickable(false);
					btn_get_provingCode.setBackgroundResource(R.drawable.register_yanzhen_no_btn_bg);
				}
			}
		});
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		String mobile;
		switch (v.getId()) {
		case R.id.forget_password_btn_get_provingCode:	// 获取验证码
			String btnName = btn_get_provingCode.getText().toString();
			// During the countdown the label carries the remaining seconds, so it no longer
			// matches the plain string and taps do nothing.
			if(getString(R.string.register_btn_proving).equals(btnName)) {
				mobile = etDel_mobile.getText().toString();
				// A wrong length returns without reaching super.btnOnClick, unlike the break
				// paths.
				if(mobile.length() != 11) {
					ToastShortMessage(R.string.register_toast_mobibe_error);
					return;
				} else {
					if(second != MAXI && second != 0) {
						ToastShortMessage(R.string.register_toast_is_process_get_code);
						break;
					}
					RequestParams params = new RequestParams();
					params.put("mobile", mobile);
					params.put("type", "1");	// 1找回密码
					submitData(UriConfig.yzCodeUri, "正在获取验证码…", true, params, getCodeOnLoadingDataSuccess());
				}
			}
			
			break;

		case R.id.forget_password_btn_modify:
			String moblie = etDel_mobile.getText().toString();
			String yzCode = etDel_yzCode.getText().toString();
			String newPass = et_new_pass.getText().toString();
			String confirmPass = et_confirm.getText().toString();
			
			// Checks run in the order mobile, code, new password, confirmation; each failure shows
			// one toast and returns before anything is sent.
			if ("".equals(moblie)) {
				ToastShortMessage(R.string.forget_pass_moblie_is_not_empty);
				return;
			}
			if(moblie.length() != 11) {
				ToastShortMessage(R.string.register_toast_mobibe_error);
				return;
			}
			
			if ("".equals(yzCode)) {
				ToastShortMessage(R.string.register_toast_proving_code_empty);
				return;
			}
			
			if (judgePasswordContent(et_new_pass, R.string.forget_pass_new_pass_is_not_empty)) {
				if (judgePasswordContent(et_confirm, R.string.forget_pass_confirm_pass_is_not_empty)) {
					if (newPass.length() < 6) {
						et_new_pass.setText("");
						ToastShortMessage(R.string.forget_pass_pass_length_less_6);
						return;
					}
					if (!newPass.equals(confirmPass)) {
						ToastShortMessage(R.string.forget_pass_confirm_pass_is_difference);
						et_confirm.setText("");
						return;
					}
					submitPassData(moblie, newPass, confirmPass, yzCode);
				}
			}
			
			break;

		default:
			break;
		}
		super.btnOnClick(v, true);
	}

	/**
	 * 判断密码是否符合规格
	 */
	private boolean judgePasswordContent(EditTextWithDel et, int msg) {
		// True only for a non-empty value of at least 6 characters. An empty value shows the given
		// message; 1 to 5 characters clear the field and show the length message, so "abc12"
		// fails.
		boolean flag = false;
		
		String pass = et.getText().toString();
		if ("".equals(pass)){
			et.setText("");
			ToastShortMessage(msg);
		} else {
			if(pass.length()>5) {
				flag = true;
			} else {
				et.setText("");
				ToastShortMessage(R.string.forget_pass_pass_length_less_6);
			}
		}
		
		return flag;
	}
	/**
	 * 获取验证码
	 */
	private OnLoadingDataSuccess getCodeOnLoadingDataSuccess() {
		return new OnLoadingDataSuccess() {

			@Override
            public void onSuccess(String content) {
				String responseCode = "";
				try {
					// If parsing throws, responseCode stays empty and falls to the final branch as
					// a send failure.
					responseCode = resolveSubmitData(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ("1".equals(responseCode)) {
					// Starts the countdown: the thread only posts the first tick to mHandler, and
					// the handler schedules the rest.
					new Thread(runnable).start();
				} else if ("118".equals(responseCode)) {
					// Each rejected request resets second so a new request is allowed.
					second = MAXI;
					ToastShortMessage("该用户已存在");
				} else if ("132".equals(responseCode)) {
					second = MAXI;
					ToastShortMessage("手机号码错误");
				} else if ("133".equals(responseCode)) {
					second = MAXI;
					ToastShortMessage("该手机号码已注册");
				}  else {
					second = MAXI;
					ToastShortMessage("发送短信失败");
				}
            }
		};
	}
	/**
	 * 忘记密码提交
	 * @param mobile
	 * @param newPass
	 * @param confirm_password
	 * @param code
	 */
	private void submitPassData(final String mobile, final String newPass, String confirm_password, String code) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", newPass);
		// confirm_password is filled from newPass; the caller has already required both fields to
		// be equal.
		params.put("confirm_password", newPass);
		params.put("code", code);
		
		submitData(UriConfig.forgetPassUri, "", true, params, new OnLoadingDataSuccess() {

			@Override
            public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					String resultCode = json.getString("responseCode");
					// Success returns the mobile number and password with RESULT_OK. Codes 132,
					// 136 and 137 get specific toasts, any other code gets a generic failure, and
					// a parse error leaves the screen unchanged.
					if("1".equals(resultCode)) {
						ToastShortMessage("密码修改成功");
						Intent intent = new Intent();
						intent.putExtra("mobile", mobile);
						intent.putExtra("password", newPass);
						setResult(RESULT_OK, intent);
						finish();
					} else if ("132".equals(resultCode)) {
						ToastShortMessage("手机号码错误");
					} else if ("136".equals(resultCode) || "137".equals(resultCode)) {
						ToastShortMessage("验证码错误");
					} else {
						ToastShortMessage("密码修改失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
		});
	}
}

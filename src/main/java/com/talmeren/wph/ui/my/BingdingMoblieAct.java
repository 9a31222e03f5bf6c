/*
 * Binds a phone number to the logged-in account, or unbinds the stored one. onCreate makes the
 * choice: bindType "2" binds when no mobile is saved, and "3" unbinds with the number locked in
 * the input. The get-code button posts the token, mobile and bindType to request an SMS code. On
 * success, CountdownTask and CountdownHandler share the countdown field, count down from 60 and
 * relabel the button each second. The submit button posts the number with the entered code, and on
 * success BindMobileCallback saves or clears the stored mobile and finishes with RESULT_OK.
 */
package com.talmeren.wph.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talmeren.wph.R;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.view.EditTextWithDel;

import org.json.JSONException;


public class BingdingMoblieAct extends BaseActivity {
	
    /** 手机输入框 */
    private EditText mobileInput;
    /** 验证码输入框 */
    private EditTextWithDel provingCodeInput;
    /** 获取验证码按钮 */
    Button getCodeButton;
    /** 验证码默认等待时间 */
    int maxCountdown = 60;
    /** 验证码等待时间倒计时 */
    int countdown = maxCountdown;

    /** 事件处理器 */
	Handler handler = new CountdownHandler(this);
	/**
	 * Holds the last text reported by onTextChanged; afterTextChanged reads it to enable or
	 * disable the code button.
	 */
	CharSequence pendingText;
	/** 绑定电话类型    2-绑定电话   3-解除绑定  */
	String bindType = "";

	/**
	 * 验证码倒计时器
	 */
	Runnable countdownTask = new CountdownTask(this);
	
	@Override
	protected final void btnOnClick(View v,boolean leftBtn) {
		switch (v.getId()) { 
            case R.id.bingding_mobile_act_btn_get_provingCode:
            	final String text = getCodeButton.getText().toString().
						trim();
            	// 只有在按钮显示状态是“获取验证码”时才能使用
            	if (getString(R.string.register_btn_proving).equals(text)) 
            	{
            		String mobile = mobileInput.getText().toString().trim();
    				// Only the length is checked, so any 11 characters pass.
    				if (mobile.length() != 11) {
                        ToastShortMessage(R.string.register_toast_mobibe_error);
    					// Returning skips super.btnOnClick at the end of the method; the break
    					// paths still reach it.
    					return;
    				}
    
    				// countdown equals maxCountdown when idle, and it is reset to that value when
    				// a countdown ends or a request fails. Any other nonzero value means a
    				// countdown is still running.
    				if (countdown != maxCountdown && countdown != 0) {
                        ToastShortMessage(R.string.register_toast_is_process_get_code);
    					// Unlike the return above, break still reaches super.btnOnClick at the
    					// end.
    					break;
    				}
				
				RequestParams postData = new RequestParams();
				postData.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
				postData.put("mobile", mobile);
				postData.put("type", bindType);
				// GetCodeCallback starts the countdown only when the reply signals success.
				submitData(UriConfig.yzCodeUri, "正在获取验证码…", true, postData,new GetCodeCallback(this));
    				
            	}

				break;
				
            	case R.id.bingding_mobile_act_btn_modify:
    			
			// 手机号码
			String mobile = mobileInput.getText().toString().trim();
			// 验证码
			String provingCode = provingCodeInput.getText().toString().trim();

			// An empty number gets its own message before the length check, which would otherwise
			// reject it as malformed.
			if ("".equals(mobile)) {
                ToastShortMessage(R.string.forget_pass_moblie_is_not_empty);
				return;
			}
			if (mobile.length() != 11) {
                ToastShortMessage(R.string.register_toast_mobibe_error);
				return;
			}
			if ("".equals(provingCode)) {
                ToastShortMessage(R.string.register_toast_proving_code_empty);
				return;
			}
			
			RequestParams postData = new RequestParams();
			postData.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
			postData.put("mobile", mobile);
			postData.put("smscode", provingCode);
			postData.put("type", bindType);
			// The submitted number is handed to the callback so the saved value matches exactly
			// what the server accepted.
			submitData(UriConfig.bindMobileUri, "", true, postData,new BindMobileCallback(this,mobile));
				
			break;

		}
		super.btnOnClick(v, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.bingding_mobile_act);

		Button backBtn = getTopBtn_left();
		backBtn.setBackgroundResource(R.drawable.title_back_img);
		backBtn.setVisibility(View.VISIBLE);

		visibleContentView();
		mobileInput = (EditText) findViewById(R.id.bingding_mobile_act_et_mobile);
		getCodeButton = (Button) findViewById(R.id.bingding_mobile_act_btn_get_provingCode);
		provingCodeInput = (EditTextWithDel) findViewById(R.id.bingding_mobile_act_etDel_yzCode);
		Button modifyBtn = (Button) findViewById(R.id.bingding_mobile_act_btn_modify);
		getCodeButton.setOnClickListener(this);
		modifyBtn.setOnClickListener(this);
		
		// An empty stored mobile is taken to mean that no number is bound yet.
		String mobile =  appvar.GetValue(Constants.LOGIN_MOBILE, "");
		if("".equals(mobile)){
			setBaseTitle(R.string.bingding_mobile_tv_bingding_title);
			// 绑定手机
			this.bindType = "2";
		}else{
			// 解除绑定手机号
			setBaseTitle(R.string.bingding_mobile_tv_un_bingding_title);
			mobileInput.setFocusable(false);
			mobileInput.setEnabled(false);
			this.bindType = "3";
			mobileInput.setText(mobile);
		}
		

		// The watcher is added after setText in unbind mode, so pre-filling the number does not
		// trigger it.
		mobileInput.addTextChangedListener(new MobileTextWatcher(this));
	}
	

	/**
	 * 验证码倒计时处理
	 */
	static final class CountdownHandler extends Handler {
		private final BingdingMoblieAct act;

		CountdownHandler(BingdingMoblieAct act) {
			this.act = act;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message with what equal to 1 is one tick. It decrements countdown, and while
			// the value stays above zero it posts the next CountdownTask one second later and
			// shows the seconds left. At zero it resets countdown and restores the get-code label.
			// For example, the first tick goes from 60 to 59 and shows the retry text with 59; the
			// sixtieth tick reaches 0 and ends the cycle.
			if (msg.what == 1) {
				act.countdown--;
				if (act.countdown <= 0) {
					act.countdown = act.maxCountdown;
					act.getCodeButton.setText(R.string.register_btn_proving);
					act.getCodeButton.setBackgroundResource(R.drawable.register_yanzhen_btn_bg);
				} else {
					act.handler.postDelayed(act.countdownTask, 1000);
					act.getCodeButton.setText(act.getString(R.string.register_btn_again_proving) + "(" + act.countdown + ")");
					act.getCodeButton.setBackgroundResource(R.drawable.register_yanzhen_no_btn_bg);
				}
			}
		}
	}

	/**
	 * 倒计时每秒一次
	 */
	static final class CountdownTask implements Runnable {
		private final BingdingMoblieAct act;

		CountdownTask(BingdingMoblieAct act) {
			this.act = act;
		}

		@Override
		public void run() {
			// The task only sends tick message 1, so all countdown state changes happen in the
			// handler.
			act.handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 获取验证码回调
	 */
	static final class GetCodeCallback implements OnLoadingDataSuccess {
		private final BingdingMoblieAct act;

		GetCodeCallback(BingdingMoblieAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String content) {
			String responseCode = "";
			try {
				// A parse failure leaves responseCode empty, so it falls into the generic failure
				// branch below.
				responseCode = act.resolveSubmitData(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("1".equals(responseCode)) {
				// The thread runs the task once, only to send the first tick; postDelayed in the
				// handler schedules every later tick.
				new Thread(act.countdownTask).start();
			} else if ("0".equals(responseCode)) {
				act.quitProgram();
			} else {
				// 允许重新获取
				act.countdown = act.maxCountdown;
				// Codes 132 and 133 get specific messages. Any other code, including an empty one
				// from unparseable content, shows a generic SMS failure.
				if ("132".equals(responseCode)) {
					act.ToastShortMessage("手机号码错误");
				} else if ("133".equals(responseCode)) {
					act.ToastShortMessage("该手机号码已绑定");
				} else {
					act.ToastShortMessage("发送短信失败");
				}
			}
		}
	}

	/**
	 * 绑定/解除绑定回调
	 */
	static final class BindMobileCallback implements OnLoadingDataSuccess {
		private final BingdingMoblieAct act;
		private final String mobile;

		BindMobileCallback(BingdingMoblieAct act, String mobile) {
			this.act = act;
			this.mobile = mobile;
		}

		@Override
		public void onSuccess(String content) {
			String responseCode = "";
			try {
				responseCode = act.resolveSubmitData(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// bindType controls both the saved value and the wording. "2" saves the submitted
			// mobile, and "3" saves "", which onCreate later reads as unbound.
			boolean bind = "2".equals(act.bindType);
			if ("1".equals(responseCode)) {
				act.appvar.saveValue(Constants.LOGIN_MOBILE, bind ? mobile : "");
				// The result is set before finish so the calling screen receives RESULT_OK.
				act.setResult(RESULT_OK);
				act.finish();
				act.ToastShortMessage(bind ? "绑定成功" : "解除绑定成功");
			} else if ("0".equals(responseCode)) {
				act.quitProgram();
			} else if ("136".equals(responseCode) || "137".equals(responseCode)) {
				act.ToastShortMessage("验证码错误");
			} else {
				act.ToastShortMessage(bind ? "绑定失败" : "解除绑定失败");
			}
		}
	}

	/**
	 * 手机号输入满11位时才能获取验证码
	 */
	static final class MobileTextWatcher implements TextWatcher {
		private final BingdingMoblieAct act;

		MobileTextWatcher(BingdingMoblieAct act) {
			this.act = act;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			act.pendingText = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Exactly 11 characters makes the button clickable; 10 or 12 characters make it
			// unclickable, and the background changes to match.
			if (act.pendingText.length() == 11) {
				act.getCodeButton.setClickable(true);
				act.getCodeButton.setBackgroundResource(R.drawable.register_yanzhen_btn_bg);
			} else {
				act.getCodeButton.setClickable(false);
				act.getCodeButton.setBackgroundResource(R.drawable.register_yanzhen_no_btn_bg);
			}
		}
	}
}

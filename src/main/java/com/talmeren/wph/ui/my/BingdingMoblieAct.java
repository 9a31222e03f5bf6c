package com.talmeren.wph.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talmeren.wph.R;
import com.talmeren.wph.config.ApiUrls;
import com.talmeren.wph.config.AppPrefKeys;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.view.EditTextWithDel;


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
	CharSequence pendingText;
	/** 绑定电话类型    2-绑定电话   3-解除绑定  */
	String bindType = "";

	/**
	 * 验证码倒计时器
	 */
	Runnable countdownTask = new CountdownTask(this);
	
	@Override
	protected final void handleClick(View v,boolean success) {
		switch (v.getId()) { 
            case R.id.bingding_mobile_act_btn_get_provingCode:
            	final String text = getCodeButton.getText().toString().
						trim();
            	// 只有在按钮显示状态是“获取验证码”时才能使用
            	if (getString(R.string.register_btn_proving).equals(text)) 
            	{
            		String mobile = mobileInput.getText().toString().trim();
    				// Only the length is checked: exactly 11 characters, digits or not.
    				if (mobile.length() != 11) {
                        showToast(R.string.register_toast_mobibe_error);
    					// Returning skips super.handleClick at the end of the method; the break
    					// paths still reach it.
    					return;
    				}
    
    				// A code may be requested only when countdown equals maxCountdown (60) or 0;
    				// any other value blocks it.
    				if (countdown != maxCountdown && countdown != 0) {
                        showToast(R.string.register_toast_is_process_get_code);
    					break;
    				}
				
				RequestParams postData = new RequestParams();
				postData.put("token", SharedPrefs.getString(AppPrefKeys.TOKEN, ""));
				postData.put("mobile", mobile);
				// bindType is "2" (bind) or "3" (unbind), chosen in onCreate from the stored
				// mobile.
				postData.put("type", bindType);
				postRequestWithProgress(ApiUrls.GET_SMS_CODE, "正在获取验证码…", true, postData,new GetCodeCallback(this));
    				
            	}

				break;
				
            	case R.id.bingding_mobile_act_btn_modify:
    			
			// 手机号码
			String mobile = mobileInput.getText().toString().trim();
			// 验证码
			String provingCode = provingCodeInput.getText().toString().trim();

			// Checked before the length test so an empty field gets its own message instead of the
			// format error.
			if ("".equals(mobile)) {
                showToast(R.string.forget_pass_moblie_is_not_empty);
				return;
			}
			if (mobile.length() != 11) {
                showToast(R.string.register_toast_mobibe_error);
				return;
			}
			if ("".equals(provingCode)) {
                showToast(R.string.register_toast_proving_code_empty);
				return;
			}
			
			RequestParams postData = new RequestParams();
			postData.put("token", SharedPrefs.getString(AppPrefKeys.TOKEN, ""));
			postData.put("mobile", mobile);
			postData.put("smscode", provingCode);
			postData.put("type", bindType);
			// The number is passed to the callback together with the request.
			postRequestWithProgress(ApiUrls.BIND_MOBILE, "", true, postData,new BindMobileCallback(this,mobile));
				
			break;

		}
		super.handleClick(v, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.bingding_mobile_act);

		Button backBtn = getLeftButton();
		backBtn.setBackgroundResource(R.drawable.title_back_img);
		backBtn.setVisibility(View.VISIBLE);

		initTitleBar();	
		mobileInput = (EditText) findViewById(R.id.bingding_mobile_act_et_mobile);
		getCodeButton = (Button) findViewById(R.id.bingding_mobile_act_btn_get_provingCode);
		provingCodeInput = (EditTextWithDel) findViewById(R.id.bingding_mobile_act_etDel_yzCode);
		Button modifyBtn = (Button) findViewById(R.id.bingding_mobile_act_btn_modify);
		getCodeButton.setOnClickListener(this);
		modifyBtn.setOnClickListener(this);
		
		// A stored mobile switches this screen to unbinding; without one it binds.
		String mobile =  SharedPrefs.getString(AppPrefKeys.MOBILE, "");
		if("".equals(mobile)){
			setTitleText(R.string.bingding_mobile_tv_bingding_title);
			// 绑定手机
			this.bindType = "2";
		}else{
			// 解除绑定手机号
			setTitleText(R.string.bingding_mobile_tv_un_bingding_title);
			// The field is locked so unbinding always sends the stored number.
			mobileInput.setFocusable(false);
			mobileInput.setEnabled(false);
			this.bindType = "3";
			mobileInput.setText(mobile);
		}
		

		// The watcher is attached after the setText above, so prefilling the stored number does
		// not trigger it.
		mobileInput.addTextChangedListener(new MobileTextWatcher(this));
	}
	
}

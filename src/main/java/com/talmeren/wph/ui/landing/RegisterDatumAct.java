/*
 * Collects a username, nickname, password, birthday and sex and posts them to the register
 * endpoint, returning the username to the caller on success. Clicking the birthday field opens a
 * date popup whose choice is refused if it falls after today. Clicking the sex field opens an
 * action sheet whose choice sets sexFlag through onOtherButtonClick. The register click validates
 * fields in order and reads sexFlag and the birthday text when building the request. onKeyDown
 * lets Back close an open date popup before anything else.
 */
package com.talmeren.wph.ui.landing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talmeren.wph.R;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.view.ActionSheet;
import com.talmeren.wph.view.EditTextWithDel;
import com.talmeren.wph.view.wheel.TimePopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class RegisterDatumAct extends BaseActivity implements ActionSheet.ActionSheetListener {

	private EditTextWithDel etDel_userName; // 用户名
	private EditTextWithDel etDel_nc; // 用户昵称
	private EditTextWithDel etDel_pass; // 用户密码
	private EditTextWithDel etDel_confirm_pass; // 用户确认密码
	private EditText et_birthday;	//生日时间
	private EditText etDel_sex;		//性别
	
	/**
	 * Sent as the sex parameter; stays "0" if the sheet is never used.
	 */
	private String sexFlag = "0";
	
	/**弹出日期时间选择器*/
	private TimePopupWindow popuTime = null;
	/**
	 * Stored by the register click so the success callback can return it as the userName extra.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.ActionSheetStyleIOS7);
		setContentLayout(R.layout.register_datum_act);
		
		setBaseTitle("用户资料");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		setMainBackground(R.drawable.landing_bg);
		
		visibleContentView();
		intiWidget();
	}

	private void intiWidget() {
		etDel_userName = (EditTextWithDel) findViewById(R.id.register_datum_act_etDel_userName);
		etDel_nc = (EditTextWithDel) findViewById(R.id.register_datum_act_etDel_nc);
		etDel_pass = (EditTextWithDel) findViewById(R.id.register_datum_act_etDel_pass);
		etDel_confirm_pass = (EditTextWithDel) findViewById(R.id.register_datum_act_etDel_confirm_pass);
		et_birthday = (EditText) findViewById(R.id.register_datum_act_et_birthday);
		etDel_sex = (EditText) findViewById(R.id.register_datum_act_et_sex);
		Button btn_register = (Button) findViewById(R.id.register_datum_act_btn_register);
		
		et_birthday.setOnClickListener(this);
		etDel_sex.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.register_datum_act_et_birthday:
			// Each click builds a new popup and replaces this field, so Back handling and the
			// selection listener act on the latest one.
			popuTime = new TimePopupWindow(RegisterDatumAct.this, TimePopupWindow.Type.YEAR_MONTH_DAY);
			popuTime.showAtLocation(et_birthday, Gravity.BOTTOM, 0, 0,new Date());

			popuTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
				
				@Override
				public void onTimeSelect(Date dt) {
					try {
						// Formatting today and parsing it back drops the time, giving today's
						// midnight. A chosen date after that instant, such as any time tomorrow,
						// is refused with a dialog and the popup stays open. An accepted date is
						// written as yyyy-MM-dd and the popup closes.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						Date date = df.parse(df.format(new Date()));
						int num = dt.compareTo(date);
						if(num > 0){
							DialogConfirm dialog = new DialogConfirm(RegisterDatumAct.this, "出生日期不能大于今天", false);
							dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}else{
							et_birthday.setText(df.format(dt));
							popuTime.dismiss();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case R.id.register_datum_act_et_sex: // 性别
			// The listener is this activity, so the chosen index arrives in onOtherButtonClick.
			ActionSheet.createBuilder(this, getFragmentManager())
			.setTitleText("性别")
			.setCancelButtonTitle(Constants.CANCLE_BTN)
			.setOtherButtonTitles(Constants.XB_ARR)
			.setCancelableOnTouchOutside(true)
			.setListener(this).show();
			break;
		case R.id.register_datum_act_btn_register: // 开始注册
			userName = etDel_userName.getText().toString();
			String nc = etDel_nc.getText().toString();
			String pass = etDel_pass.getText().toString();
			String confirm_pass = etDel_confirm_pass.getText().toString();
			// Validation returns at the first failing field, skipping the trailing
			// super.btnOnClick call; a short password empties the password field, while a mismatch
			// empties only the confirmation field.
			if("".equals(userName)){
				ToastShortMessage("用户名不能为空");
				return;
			}
			if("".equals(nc)){
				ToastShortMessage("昵称不能为空");
				return;
			}
			if("".equals(pass)){
				ToastShortMessage("密码不能为空");
				return;
			}
			if(pass.length() < 6){
				etDel_pass.setText("");
				ToastShortMessage("密码不能少于6位");
				return;
			}
			if("".equals(confirm_pass)){
				ToastShortMessage(R.string.forget_pass_confirm_pass_is_not_empty);
				return;
			}
			if(!pass.equals(confirm_pass)){
				ToastShortMessage("密码和确认密码不一致");
				etDel_confirm_pass.setText("");
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put("username", userName);
			params.put("nickname", nc);
			params.put("password", pass);
			params.put("confirm_password", confirm_pass);
			// The birthday may be sent empty, since no check requires a date to be picked.
			params.put("birthday", et_birthday.getText().toString());
			params.put("sex", sexFlag);
			submitData(UriConfig.webRigisterUri,"正在注册,请稍后…", true, params, getOnLoadingDataSuccess());
			break;
		}
		super.btnOnClick(v, true);
	}


	/**
	 * If parsing throws, responseCode stays empty and the reply shows the generic failure toast;
	 * only code 1 returns userName with RESULT_OK and finishes.
	 */
	private OnLoadingDataSuccess getOnLoadingDataSuccess() {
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
					intent.putExtra("userName", userName);
					setResult(RESULT_OK, intent);
					finish();
				}
				else if("118".equals(responseCode))
				{
					ToastShortMessage("该用户已存在");
				}
				else
				{
					ToastShortMessage("用户注册失败");
				}
			}
		};
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 maps to flag "0" and any other index to flag "1", each with its matching label
		// in the field.
		if(index == 0){
			sexFlag = "0";
			etDel_sex.setText("女");
		}else {
			sexFlag = "1";
			etDel_sex.setText("男");
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}
	
	/**
	 * Back is consumed only when a date popup is showing, closing it; every other key, and Back
	 * without a popup, goes to the base handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(popuTime != null && popuTime.isShowing()){
				popuTime.dismiss();
				isKeyDown = true;
			}
		}
		if(!isKeyDown){
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}
}

/*
 * Changes the logged-in user's password. The old password is checked against the locally stored
 * one when one exists. The new password must pass two checks: at least 6 characters, and a
 * matching confirmation. The token, old password and new password are then posted. On success two
 * broadcasts are sent, the stored password is updated and the screen closes.
 */
package com.talmeren.wph.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talmeren.wph.R;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.view.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：ModifyPasswordAct.java
 * 包名：com.talmeren.wph.ui.landing
 * 功能描述：修改密码
 */
public class ModifyPasswordAct extends BaseActivity {
	
	private EditTextWithDel etDel_old_pass, et_new_pass, et_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentLayout(R.layout.modify_password_act);
        setBaseTitle("修改密码");
        Button btn_left = getTopBtn_left();
        btn_left.setBackgroundResource(R.drawable.title_back_img);
        btn_left.setVisibility(View.VISIBLE);
        visibleContentView();
        
        intiWidget();
    }

	private void intiWidget() {
		etDel_old_pass = (EditTextWithDel) findViewById(R.id.modify_password_act_etDel_old_pass);
		et_new_pass = (EditTextWithDel) findViewById(R.id.modify_password_et_new_pass);
		et_confirm = (EditTextWithDel) findViewById(R.id.modify_password_et_confirm);
		Button btn_modify = (Button) findViewById(R.id.modify_password_btn_modify);
		
		btn_modify.setOnClickListener(this);
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.modify_password_btn_modify:
			String oldPass = etDel_old_pass.getText().toString();
			String newPass = et_new_pass.getText().toString();
			String confirmPass = et_confirm.getText().toString();
			// This is the password saved at login, or empty when none was saved.
			String locaPass = appvar.GetValue(Constants.LOGIN_PT_PASSWOR, "");
			
			if ("".equals(oldPass)){
				ToastShortMessage(R.string.forget_pass_old_pass_is_not_empty);
				break;
			}
			// With no stored password the old one is not checked locally, and only the server
			// decides.
			if (!"".equals(locaPass) && !locaPass.equals(oldPass)){
				etDel_old_pass.setText("");
				ToastShortMessage(R.string.forget_pass_old_pass_is_wrong);
				break;
			}
			
			// Passes only when both fields hold 6 or more characters and match; each failure
			// clears the field at fault and stops before any request.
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
					submitPassData(newPass);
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
		// An empty value fails with msg, 1 to 5 characters clear the field and show the length
		// message, and 6 or more pass.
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
	 * 修改密码提交
	 * @param newPass
	 */
	private void submitPassData(final String newPass) {
		RequestParams params = new RequestParams();
		params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		// The old password is read again from the field at send time.
		params.put("old_password", etDel_old_pass.getText().toString());
		params.put("new_password", newPass);
		
		submitData(UriConfig.modifyPassUri, "", true, params, new OnLoadingDataSuccess() {

			@Override
            public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					String resultCode = json.getString("responseCode");
					if("1".equals(resultCode)) {
						ToastShortMessage("密码修改成功");
						sendBroadcast(new Intent(Constants.FINISH_MY_VIEW));
						// Remember defaults to true; when it is off, the stored password becomes
						// empty, so the next local old-password check is skipped.
						appvar.saveValue(Constants.LOGIN_PT_PASSWOR, appvar.GetValue(Constants.KEY_LANDING_ISREMEMBER, true) ? newPass : "");
						sendBroadcast(new Intent(Constants.MODIFY_PASSWORD_LANDING));
						finish();
					} else if("0".equals(resultCode)) {
						// Code 0 is handled by quitProgram instead of a toast; a parse error below
						// shows nothing.
						quitProgram();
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

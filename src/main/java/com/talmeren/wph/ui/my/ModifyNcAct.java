/*
 * Lets the user change their nickname. The field is filled in from the stored value. Tapping the
 * title-bar submit text checks the input, asks for confirmation and then posts the new name. The
 * text is held in content from the click until the response; on success it becomes the stored
 * nickname, the activity returns RESULT_OK and closes.
 */
package com.talmeren.wph.ui.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.view.EditTextWithDel;

import org.json.JSONException;

/**
 * 修改昵称页面
 * 
 */
public class ModifyNcAct extends BaseActivity {
	/**
	 * Set when submit is tapped, then sent by modifyNcData and saved to appvar after a success
	 * response.
	 */
	private String content;
	private EditTextWithDel etDel_nc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modify_nc_act);
		setBaseTitle("修改昵称");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_submit = getTopTextView_right();
		tv_submit.setVisibility(View.VISIBLE);
		// Clicks on the right title text reach btnOnClick through the activity's click listener.
		tv_submit.setOnClickListener(this);
		setMainBackground(R.color.light_gray_bg);
		visibleContentView();
		initWidget();
	}

	private void initWidget() {
		etDel_nc = (EditTextWithDel) findViewById(R.id.modify_nc_act_etDel_nc);
		etDel_nc.setText(appvar.GetValue(Constants.LOGIN_NC, ""));
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.base_title_tv_right_submit:
			content = etDel_nc.getText().toString();
			// Empty input shows a toast and breaks before super.btnOnClick; text made only of
			// spaces is not empty and passes.
			if ("".equals(content)) {
				ToastShortMessage(R.string.my_datum_tv_nc_empty);
				break;
			} else {
				// The request is sent only from the confirm button's listener; dismissing the
				// dialog sends nothing.
				final DialogConfirm dialog = new DialogConfirm(this, "你确定要修改昵称吗？", true, "修改昵称");
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						modifyNcData();
					}

				});
				dialog.show();
			}
			// 显示对话框后继续交给父类处理

		default:
			super.btnOnClick(v, true);
			break;
		}
	}

	/**
	 * 提交修改昵称请求
	 */
	private void modifyNcData() {
		RequestParams params = new RequestParams();
		params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		params.put("nickname", content);
		submitData(UriConfig.modifyNcUri, "正在提交，请稍后…", true, params, new OnLoadingDataSuccess() {

			@Override
			public void onSuccess(String json) {
				// Starts as "", so a JSONException from resolveSubmitData ends in the failure
				// toast.
				String responseCode = "";
				try {
					responseCode = resolveSubmitData(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 如果返回的responseCode為1
				if ("1".equals(responseCode)) {
					appvar.saveValue(Constants.LOGIN_NC, content);
					refreshUserInfo();
					Intent intent = new Intent();
					// The "nc" extra carries the constant DATUM_CN_NC, not the nickname itself;
					// the new name is in appvar under LOGIN_NC.
					intent.putExtra("nc", Constants.DATUM_CN_NC);
					setResult(RESULT_OK, intent);
					finish();
					ToastShortMessage("修改成功");
				} else if ("0".equals(responseCode)) {
					// A "0" code calls quitProgram instead of showing a failure message.
					quitProgram();
				} else {
					ToastShortMessage("修改失败");
				}
			}

		});
	}
}

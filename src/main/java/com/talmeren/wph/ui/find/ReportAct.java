/*
 * Lets the user report a post with a short text. The post comes from the launching intent.
 * Submitting checks the text and asks for confirmation, then posts the post id and the text to the
 * report endpoint. A success code shows a toast and closes the screen.
 */
package com.talmeren.wph.ui.find;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.find.TrendsMain;
import com.talmeren.wph.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAct extends BaseActivity 
{
	private TrendsMain.TrendsInfo mTrendsInfo;
	private EditText et_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.report_act);
		setBaseTitle("举报");
		setMainBackground(R.color.light_gray);
		Button btn_left=getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_submit=getTopTextView_right();
		tv_submit.setVisibility(View.VISIBLE);
		tv_submit.setOnClickListener(this);
		visibleContentView();
		mTrendsInfo=(TrendsMain.TrendsInfo) getIntentValue();
		et_content=(EditText) findViewById(R.id.report_act_et_content);
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) 
	{
		switch (v.getId()) 
		{
		case R.id.base_title_tv_right_submit://提交
			// Final so the confirm listener can capture the same value that was checked.
			final String content=et_content.getText().toString();
			// Accepted text is 1 to 200 characters: 200 passes the length < 201 check, 201 gets
			// the too-long toast, and an empty string is refused first.
			if("".equals(content))
			{
				ToastShortMessage("举报内容不能为空");
			}
			else if(content.length()<201)
			{
				DialogConfirm dialog=new DialogConfirm(this,"你确定要举报该条动态吗？",true);
				dialog.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) 
					{
						dialogInterface.dismiss();
						submitReportData(content);
					}
				});
				dialog.show();
			}
			else
			{
				ToastShortMessage("内容不能大于200个字符");
			}
			break;
		default:
			break;
		}
		super.btnOnClick(v, true);
	}
	/**
	 * 提交举报数据
	 */
	private void submitReportData(String content)
	{
		RequestParams params=new RequestParams();
		params.put("token",appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		params.put("share_id",mTrendsInfo.getId());
		params.put("content",content);
		
		submitData(UriConfig.reportTrendsUri, "正在举报，请稍后…", true, params, new OnLoadingDataSuccess() 
		{
			public void onSuccess(String json) 
			{
				try {
					// The reply is read directly from its responseCode key; any code other than
					// "1", including "0", only shows the failure toast.
					String responseCode=new JSONObject(json).getString("responseCode");
					if ("1".equals(responseCode)) 
					{
						ToastShortMessage("举报成功");
						finish();
					}
					else
					{
						ToastShortMessage("举报失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}

/*
 * Lets the user edit a friend's remark name and send it to the server. The friend record comes
 * from the launching intent. Tapping the title bar's submit text checks the input and asks for
 * confirmation in a dialog, and only then posts the request. On success the updated record goes
 * back to the caller as the activity result.
 */
package com.talmeren.wph.ui.find;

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
import com.talmeren.wph.entitys.FriendMain;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.view.EditTextWithDel;

import org.json.JSONException;

/**
 * @ClassName: ModifyRemarkAct
 * @Description: 修改好友备注
 */
public class ModifyRemarkAct extends BaseActivity 
{
	private EditTextWithDel etDel_nc;
	private FriendMain.FriendInfo item;
	/**
	 * Holds the text read at submit time; it is a field because the confirm listener and the
	 * request callback run later and both use it.
	 */
	private String content; 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modify_nc_act);
		setBaseTitle("好友备注");
		Button btn_left=getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		TextView tv_submit=getTopTextView_right();
		tv_submit.setVisibility(View.VISIBLE);
		tv_submit.setOnClickListener(this);
		setMainBackground(R.color.light_gray_bg);
		visibleContentView();
		
		item=(FriendMain.FriendInfo) getIntentValue();
		initWidget();
	}
	private void initWidget() 
	{
		etDel_nc=(EditTextWithDel) findViewById(R.id.modify_nc_act_etDel_nc);
		etDel_nc.setHint("备注");
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) 
	{
		switch (v.getId()) 
		{
		case R.id.base_title_tv_right_submit:
			content=etDel_nc.getText().toString();
			// Only an exactly empty string is rejected; text made of spaces goes on to the confirm
			// dialog.
			if("".equals(content))
			{
				ToastShortMessage(R.string.my_datum_tv_nc_empty);
				return;
			}
			else
			{
				DialogConfirm dialog=new DialogConfirm(this,"你确定要修改该好友备注吗？",true,"修改备注");
				dialog.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int which) 
					{
						dialogInterface.dismiss();
						modifyNcData();
					}
				});
				dialog.show();
			}
			break;
		default:
			break;
		}
		super.btnOnClick(v, true);
	}
	/**
	 * 提交修改数据
	 */
	private void modifyNcData()
	{
		RequestParams params=new RequestParams();
		params.put("token",appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		params.put("user_id",item.getUser_id());
		params.put("remark_name",content);
		submitData(UriConfig.friendRemarkUri, "正在提交，请稍后…", true, params, new OnLoadingDataSuccess() 
		{
			@Override
			public void onSuccess(String json)
			{
				// Starts empty, so a response that fails to parse matches neither "1" nor "0" and
				// falls through to the failure toast.
				String responseCode="";
				try {
					responseCode = resolveSubmitData(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if("1".equals(responseCode))
				{
					// The record is updated in place and returned under the "info" extra with
					// RESULT_OK, so the caller can show the new remark without reloading.
					item.setRemark_name(content);
					Intent intent=new Intent();
					intent.putExtra("info", item);
					setResult(RESULT_OK,intent);
					finish();
					ToastShortMessage("修改成功");
				}
				else if("0".equals(responseCode))
				{
					quitProgram();
				}
				else
				{
					ToastShortMessage("修改失败");
				}
			}
		});
	}
}

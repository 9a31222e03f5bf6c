package com.talmeren.wph.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.config.ApiUrls;
import com.talmeren.wph.config.AppPrefKeys;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.view.round.RoundedImageView;

/**
 * 基本信息类
 */
public class BasicPersonalInfoAct extends BaseActivity {

	@Override
	protected final void loadUserInfo(){
		
		// Runs the base loading first, then requests the current user's own info with the stored
		// token.
		super.loadUserInfo();
		RequestParams postData = new RequestParams();
		postData.put("token", SharedPrefs.getString(AppPrefKeys.TOKEN, ""));
		postRequest(ApiUrls.MY_INFO, true, postData, createUserInfoCallback());
	}
	
	/**
	 * Returns a new callback on every call, so the MY_INFO and USER_INFO requests never share an
	 * instance.
	 */
	private RequestCallback createUserInfoCallback() {
		return new UserInfoCallback(this);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.basic_personal_info_act);
		setTitleText("用户信息");
		setBackgroundRes(R.color.light_gray_bg);

		Button backBtn = getLeftButton();
		backBtn.setBackgroundResource(R.drawable.title_back_img);
		backBtn.setVisibility(View.VISIBLE);
		// The extra must be a String user id; any other type throws ClassCastException here.
		String id = (String) getExtraData();

        // Views are bound before the request below is posted, so the fields are already set
        // whatever the callback does with them.
        avatar = (RoundedImageView) findViewById(R.id.basic_personal_info_act_iv_round);
        nickname = (TextView) findViewById(R.id.basic_personal_info_act_tv_nc);
        sex = (TextView) findViewById(R.id.basic_personal_info_act_tv_sex);
        birthday = (TextView) findViewById(R.id.basic_personal_info_act_tv_birthday);

        RequestParams postData = new RequestParams();
		postData.put("token", SharedPrefs.getString(AppPrefKeys.TOKEN, ""));
		postData.put("user_id", id);
		postRequest(ApiUrls.USER_INFO, true, postData, createUserInfoCallback());

	}
	
	RoundedImageView avatar;
	TextView nickname;
	TextView sex;
	TextView birthday;

	@Override
	protected final void handleClick(View v, boolean success) {
		// Always forwards success as true, whatever was passed in.
		super.handleClick(v,true);
	}
}

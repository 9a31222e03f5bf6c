/*
 * Shows one user's profile. onCreate binds the avatar, nickname, sex and birthday views, then
 * posts the login token and the user id from the launching intent to the user-info endpoint. The
 * JSON reply goes to a UserInfoCallback, which writes the parsed fields into those views through
 * the activity it holds. loadUserInfo sends the same kind of callback to the own-info endpoint
 * with only the token.
 */
package com.talmeren.wph.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.view.round.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本信息类
 */
public class BasicPersonalInfoAct extends BaseActivity {

	protected final void loadUserInfo(){
		
		// Requests the current user's own info with the stored token.
		RequestParams postData = new RequestParams();
		postData.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		getJSONData(UriConfig.myInfoUri, true, postData, createUserInfoCallback());
	}
	
	/**
	 * Each call builds a new callback bound to this activity. The views it writes must already be
	 * bound when a reply arrives.
	 */
	private OnLoadingDataSuccess createUserInfoCallback() {
		return new UserInfoCallback(this);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.basic_personal_info_act);
		setBaseTitle("用户信息");
		setMainBackground(R.color.light_gray_bg);

		Button backBtn = getTopBtn_left();
		backBtn.setBackgroundResource(R.drawable.title_back_img);
		backBtn.setVisibility(View.VISIBLE);
		// The intent value is cast to String, so the caller must pass the user id as a string; any
		// other type throws ClassCastException here.
		String id = (String) getIntentValue();

        // The views are bound before the request is sent because the callback writes straight into
        // these fields.
        avatar = (RoundedImageView) findViewById(R.id.basic_personal_info_act_iv_round);
        nickname = (TextView) findViewById(R.id.basic_personal_info_act_tv_nc);
        sex = (TextView) findViewById(R.id.basic_personal_info_act_tv_sex);
        birthday = (TextView) findViewById(R.id.basic_personal_info_act_tv_birthday);

        RequestParams postData = new RequestParams();
		postData.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
		postData.put("user_id", id);
		getJSONData(UriConfig.userInfoUri, true, postData, createUserInfoCallback());

	}
	
	RoundedImageView avatar;
	TextView nickname;
	TextView sex;
	TextView birthday;

	@Override
	protected final void btnOnClick(View v, boolean leftBtn) {
		// The leftBtn argument is ignored, and every click reaches the base handler with leftBtn
		// set to true.
		super.btnOnClick(v,true);
	}

	/**
	 * 用户信息回调：填充头像、昵称、性别、生日
	 */
	static final class UserInfoCallback implements OnLoadingDataSuccess {
		private final BasicPersonalInfoAct act;

		UserInfoCallback(BasicPersonalInfoAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String content) {
			try {
				JSONObject obj = new JSONObject(content);
				// getString throws JSONException when responseCode is absent, which sends control
				// to the catch block below.
				String responseCode = obj.getString("responseCode");
				// "1" means success and "0" calls quitProgram. Any other code is shown as a toast
				// built by respondCodeMsg from the code and responseMsg.
				if ("1".equals(responseCode)) {
					JSONObject data = obj.getJSONObject("responseData");
					// optString yields "" when headimg is missing, and personal_head_img is passed
					// to the loader as its default image.
					new AsynImageLoaderUtils(act, R.drawable.personal_head_img).showLoadImage(data.optString("headimg"), act.avatar, R.drawable.personal_head_img);
					act.nickname.setText(data.optString("nickname"));
					String sex = data.optString("sex");
					// For example, "0" shows 女 and "1" shows 男. Any other value, or a missing
					// field read as "", leaves the text empty.
					act.sex.setText("0".equals(sex) ? "女" : ("1".equals(sex) ? "男" : ""));
					act.birthday.setText(data.optString("birthday"));
				} else if ("0".equals(responseCode)) {
					act.quitProgram();
				} else {
					act.ToastShortMessage(act.respondCodeMsg(responseCode, obj.optString("responseMsg")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				act.ToastShortMessage("获取用户信息失败");
			}
		}
	}
}

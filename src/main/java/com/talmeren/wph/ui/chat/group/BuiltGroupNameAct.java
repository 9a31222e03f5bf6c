/*
 * Collects a group name of at most maxLength characters for two flows. With no incoming name, it
 * is the first step of creating a group and forwards the name to BuiltGroupAct. With an existing
 * name, it renames that group on the server. GroupNameWatcher trims input past the limit and
 * refreshes the remaining-characters hint after each edit. A GROUP_NAME_CHANGE broadcast closes
 * the screen, which is how the create flow dismisses it; a successful rename instead returns the
 * new name as a result.
 */
package com.talmeren.wph.ui.chat.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.view.EditTextWithDel;

import java.io.Serializable;

import org.json.JSONException;

/**
 * 输入或修改群名称
 */
public class BuiltGroupNameAct extends BaseActivity {
	
	/**
	 * Set from the input when confirm is pressed, and read back by RenameGroupCallback to build
	 * the result.
	 */
	String newName;				// 群名称
	String groupId;
	/**
	 * Null means create mode. Otherwise it holds the current group name.
	 */
	private String originalName;	
	
	int maxLength = 20;			// 字符允许数量
	private EditTextWithDel nameInput;
	TextView limitText;
	
	/**
	 * Registered in onCreate in both modes and unregistered in onDestroy.
	 */
	BroadcastReceiver nameChangeReceiver = new GroupNameReceiver(this);		// 群名称更改后广播
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.built_group_name_act);
		
		originalName = (String) getIntentValue();
		groupId = getIntent().getStringExtra("groupId");
		setBaseTitle("群组名称");
		
		
		// 标题栏左侧按钮
		Button leftBtn = getTopBtn_left();
		leftBtn.setBackgroundResource(R.drawable.title_back_img);
		leftBtn.setVisibility(View.VISIBLE);
		
		// 标题栏右侧按钮
		TextView right_btn = getTopTextView_right();
		right_btn.setVisibility(View.VISIBLE);
		
		// 标题栏按钮文本
		if (originalName == null) {
			// Only create mode sets a label here.
			right_btn.setText(R.string.modify_group_name_btn_next);
		}
		right_btn.setOnClickListener(this);
		
		setMainBackground(R.color.light_gray);
		
		nameInput = (EditTextWithDel) findViewById(R.id.built_group_name_act_editDel_name);
		limitText = (TextView) findViewById(R.id.built_group_name_act_tv_limit);
		
		limitText.setText(Html.fromHtml("还能输入<font size='3' color =#ff0000>"+maxLength+"</font>个字符"));
		nameInput.addTextChangedListener(new GroupNameWatcher(this));
		
		if (originalName != null) {
			// The watcher is attached before this call, so it fires and the hint reflects the old
			// name. For example, a 6-character name shows 14 remaining.
			nameInput.setText(originalName);
		}
		/** 注册更改广播 */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.GROUP_NAME_CHANGE);
		registerReceiver(nameChangeReceiver, intentFilter);
		
		visibleContentView();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (nameChangeReceiver != null) {
			unregisterReceiver(nameChangeReceiver);
		}
	}

	@Override
	protected final void btnOnClick(View view, boolean leftBtn) {
		switch (view.getId()) {
		
		case R.id.base_title_tv_right_submit:
			
			
			
			newName = nameInput.getText().toString();		// 获取用户输入文本
			
			
			// Only an exactly empty string is rejected; a name made of spaces passes.
			if ("".equals(newName)) {
				ToastShortMessage(R.string.toast_group_name_not_empty);
				return;
			}
			
			if (originalName == null) {
				Intent intent = new Intent(this, BuiltGroupAct.class);
				// BuiltGroupAct stores its getIntentValue result in groupId and sends it as
				// group_name. This screen stays open until the GROUP_NAME_CHANGE broadcast
				// arrives.
				intent.putExtra("intentTag", (Serializable) newName);
				// This title, rather than the invite title, puts BuiltGroupAct into create mode.
				intent.putExtra("title", getString(R.string.bulit_group_tv_title));
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				String url = UriConfig.renameGroupUri;
				RequestParams params = new RequestParams();
				params.put("group_id", groupId);
				params.put("group_name", newName);
				params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
				submitData(url, "修改中…", true, params, new RenameGroupCallback(BuiltGroupNameAct.this));
			}
			
			break;

		default:
			break;
		}
		super.btnOnClick(view, true);
	}

	/** 群组创建或改名完成后关闭本界面 */
	static final class GroupNameReceiver extends BroadcastReceiver {
		private final BuiltGroupNameAct act;

		GroupNameReceiver(BuiltGroupNameAct act) {
			this.act = act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			act.finish();
		}
	}

	/** 群名称字数提示，最多 maxLength 个字符 */
	static final class GroupNameWatcher implements TextWatcher {
		private final BuiltGroupNameAct act;

		GroupNameWatcher(BuiltGroupNameAct act) {
			this.act = act;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 超出部分不允许输入
			if (s.length() > act.maxLength) {
				// Example: with maxLength 20, pasting up to 23 characters deletes positions 20 to
				// 23, leaving 20 characters and a hint of 0. The delete re-enters afterTextChanged
				// once, now within the limit.
				s.delete(act.maxLength, s.length());
			}
			int remaining = act.maxLength - s.length();
			act.limitText.setText(Html.fromHtml("还能输入<font size='3' color =#ff0000>"+remaining+"</font>个字符"));
		}
	}

	/** 修改群名称回调：把新名称交回群聊设置界面 */
	static final class RenameGroupCallback implements OnLoadingDataSuccess {
		private final BuiltGroupNameAct act;

		RenameGroupCallback(BuiltGroupNameAct act) {
			this.act = act;
		}

		@Override
		public void onSuccess(String content) {
			String responseCode = "";
			try {
				responseCode = act.resolveSubmitData(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("1".equals(responseCode)) {
				act.ToastShortMessage("修改成功");
				// Returns the name entered when confirm was pressed; GroupSetingAct shows it on
				// its name row.
				act.setResult(RESULT_OK, new Intent().putExtra("name", act.newName));
				act.finish();
			} else if ("0".equals(responseCode)) {
				act.quitProgram();
			} else {
				act.ToastShortMessage("修改失败");
			}
		}
	}
}

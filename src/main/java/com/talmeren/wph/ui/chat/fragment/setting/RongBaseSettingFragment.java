/*
 * Base class for a settings page on one Rong conversation that shows a single checkbox. onCreate
 * reads the conversation type and target id from the activity's data URI, and onCreateView binds
 * the title, checkbox and row. onActivityCreated then sets the title, attaches click listeners and
 * calls onConnected if the IM client exists; onRestoreUI calls onConnected again. Subclasses
 * supply the title, the action for a new checkbox state and the initial load, and can use
 * setChecked to show the current value.
 */
package com.talmeren.wph.ui.chat.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeren.wph.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.BaseFragment;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

/**
 * 设置页面的基类，
 * 各页面的显示根据数据的获取在onConnected()中显示。
 * 在统一的格式下，完成不同页面的各自需求定制。
 */
public abstract class RongBaseSettingFragment extends BaseFragment
		implements View.OnClickListener {

	Conversation.ConversationType conversationType;

	String targetId;

	TextView titleView;

	CheckBox checkBox;

	RelativeLayout settingItem;

	protected abstract String getTitle();

	protected abstract void onSettingChanged(boolean isChecked);

	protected abstract void onConnected();

	/**
	 * Works only after onCreateView has bound checkBox, which is null until then.
	 */
	protected final void setChecked(boolean isChecked) {
		this.checkBox.setChecked(isChecked);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Uses views bound in onCreateView, which the fragment lifecycle runs before
		// onActivityCreated.
		this.titleView.setText(getTitle());
		this.checkBox.setEnabled(true);
		this.checkBox.setVisibility(View.VISIBLE);
		this.checkBox.setOnClickListener(this);
		this.settingItem.setOnClickListener(this);

		if ((RongIM.getInstance() != null) && (RongIM.getInstance().getRongIMClient() != null)) {
			onConnected();
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onRestoreUI() {
		onConnected();
	}

	@Override
	public void onClick(View view) {
		// Clicks on the row do nothing; a checkbox click passes on its state, which the CheckBox
		// has already toggled by the time onClick runs.
		if (view != this.settingItem) {
			if (view == this.checkBox)
				onSettingChanged(this.checkBox.isChecked());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() != null) {
			Intent intent =getActivity().getIntent();
			if (intent.getData() != null) {
				// Example: a last path segment of "group" is uppercased with Locale.US to GROUP,
				// so the device language does not change the match; a segment that names no type
				// makes valueOf throw IllegalArgumentException.
				this.conversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
				// targetId stays null if the URI has no targetId query parameter.
				this.targetId = intent.getData().getQueryParameter("targetId");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.de_fr_base_setting, container, false);

		this.titleView = (TextView) view.findViewById(R.id.rc_title);
		this.checkBox = (CheckBox) view.findViewById(R.id.rc_checkbox);
		this.settingItem = (RelativeLayout) view.findViewById(R.id.rc_setting_item);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Registration happens in subclass code such as onConnected; this unregisters on every
		// destroy.
		RongContext.getInstance().getEventBus().unregister(this);
	}
}

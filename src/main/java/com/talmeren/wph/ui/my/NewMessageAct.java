package com.talmeren.wph.ui.my;

import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

import com.talmeren.wph.R;
import com.talmeren.wph.config.AppPrefKeys;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.view.toggleBtn.ToggleButton;

public class NewMessageAct extends BaseActivity {

	/**震动器*/
	Vibrator vibrator;
	/** 铃声*/
	private Ringtone ringtone;
	/** 声音池*/
	SoundPool soundPool;

	/**
	 * Applies a stored boolean to a toggle: true turns it on, false turns it off.
	 */
	private static void setToggleState(boolean state, ToggleButton toggle) {
		if (state) {
			toggle.setToggleOn();
		} else {
			toggle.setToggleOff();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Null checks are needed because onCreate never assigns these fields; stopping here ends
		// vibration and ringtone once the screen is no longer visible.
		if(null != vibrator){
			vibrator.cancel();			
		}
		if(null != ringtone){
			ringtone.stop();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_message_act);
		setTitleText(R.string.my_text_new_message_tv_notice);
		Button backBtn = getLeftButton();
		backBtn.setBackgroundResource(R.drawable.title_back_img);
		backBtn.setVisibility(View.VISIBLE);
		setBackgroundRes(R.color.light_gray);
		initTitleBar();

		// Both settings default to true when nothing is stored, so both toggles start on.
		boolean isVoice = SharedPrefs.getBoolean(AppPrefKeys.NEW_MESSAGE_VOICE, true);
		boolean isShake = SharedPrefs.getBoolean(AppPrefKeys.NEW_MESSAGE_SHAKE, true);
		ToggleButton voiceTogBtn = (ToggleButton) findViewById(R.id.new_message_act_ToggleBtn_voice);
		ToggleButton shakeTogBtn = (ToggleButton) findViewById(R.id.new_message_act_ToggleBtn_shake);

		// Initial states are applied before the listeners are attached, so restoring them cannot
		// reach the listeners.
		setToggleState(isVoice, voiceTogBtn);
		setToggleState(isShake, shakeTogBtn);
		voiceTogBtn.setOnToggleChanged(new VoiceToggleListener(this));
		shakeTogBtn.setOnToggleChanged(new ShakeToggleListener(this));
	}

	@Override
	protected final void handleClick(View v, boolean success) {
        super.handleClick(v,true);
	}

}

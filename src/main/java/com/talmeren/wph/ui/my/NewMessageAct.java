/*
 * Settings page for new-message alerts, with one toggle for sound and one for vibration, both on
 * when nothing has been stored. onCreate sets each toggle from its saved flag and attaches a
 * listener. Each listener saves the new state, and when switched on it plays a preview: the
 * default notification ringtone, or a 500 ms vibration. The listeners keep the ringtone and
 * vibrator in the activity's fields, so onStop can cancel the vibration and stop the ringtone when
 * the page is no longer visible.
 */
package com.talmeren.wph.ui.my;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

import com.talmeren.wph.R;
import com.talmeren.wph.config.Constants;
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
	 * Maps the saved boolean to setToggleOn or setToggleOff so the switch shows the stored state.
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
		// Both fields stay null until a toggle is switched on, hence the checks.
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
		setBaseTitle(R.string.my_text_new_message_tv_notice);
		Button backBtn = getTopBtn_left();
		backBtn.setBackgroundResource(R.drawable.title_back_img);
		backBtn.setVisibility(View.VISIBLE);
		setMainBackground(R.color.light_gray);
		visibleContentView();

		boolean isVoice = appvar.GetValue(Constants.NEW_MESSAGE_VOICE, true);
		boolean isShake = appvar.GetValue(Constants.NEW_MESSAGE_SHAKE, true);
		ToggleButton voiceTogBtn = (ToggleButton) findViewById(R.id.new_message_act_ToggleBtn_voice);
		ToggleButton shakeTogBtn = (ToggleButton) findViewById(R.id.new_message_act_ToggleBtn_shake);

		// States are set before any listener is attached, so restoring them neither saves a value
		// nor plays a preview.
		setToggleState(isVoice, voiceTogBtn);
		setToggleState(isShake, shakeTogBtn);
		voiceTogBtn.setOnToggleChanged(new VoiceToggleListener(this));
		shakeTogBtn.setOnToggleChanged(new ShakeToggleListener(this));
	}

	@Override
	protected final void btnOnClick(View v, boolean leftBtn) {
        super.btnOnClick(v,true);
	}

	/**
	 * 声音提醒开关：保存设置，打开时试听通知铃声
	 */
	static final class VoiceToggleListener implements ToggleButton.OnToggleChanged {
		private final NewMessageAct act;

		VoiceToggleListener(NewMessageAct act) {
			this.act = act;
		}

		@Override
		public void onToggle(boolean on) {
			act.appvar.saveValue(Constants.NEW_MESSAGE_VOICE, on);
			// Any earlier preview is stopped first, so switching off silences it and repeated
			// toggles do not overlap.
			if (null != act.ringtone) {
				act.ringtone.stop();
			}
			if (on) {
				act.ringtone = RingtoneManager.getRingtone(act, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				// getRingtone can return null when no ringtone is available, so playback is
				// guarded.
				if (null != act.ringtone) {
					act.ringtone.play();
				}
			}
		}
	}

	/**
	 * 震动提醒开关：保存设置，打开时震动一下
	 */
	static final class ShakeToggleListener implements ToggleButton.OnToggleChanged {
		private final NewMessageAct act;

		ShakeToggleListener(NewMessageAct act) {
			this.act = act;
		}

		@Override
		public void onToggle(boolean on) {
			act.appvar.saveValue(Constants.NEW_MESSAGE_SHAKE, on);
			if (on) {
				act.vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
				if (null != act.vibrator) {
					// vibrate takes milliseconds, giving a single half-second pulse as a preview.
					act.vibrator.vibrate(500);
				}
			}
		}
	}

}

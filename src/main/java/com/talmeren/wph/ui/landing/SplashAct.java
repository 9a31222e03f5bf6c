/*
 * Welcome screen that moves on to WXEntryActivity when its image is tapped or after two seconds,
 * whichever comes first.
 */
package com.talmeren.wph.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.talmeren.wph.R;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.wxapi.WXEntryActivity;

/**
 * 第一次打开应用时的欢迎页面，点击或稍后进入登录页面
 */
public class SplashAct extends BaseActivity {

	private Handler handler = new Handler();

	private Runnable goLanding = new Runnable() {
		@Override
		public void run() {
			toLanding();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.splash_act);
		hideTitleView();
		visibleContentView();
		findViewById(R.id.splash_act_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLanding();
			}
		});
		handler.postDelayed(goLanding, 2000);
	}

	/**
	 * 进入登录页面（登录页面记下已不是第一次打开）
	 */
	private void toLanding() {
		// A tap and the timer can both fire. The isFinishing check and the removed callback turn
		// the second one into a no-op, so the next screen opens once.
		if (isFinishing()) {
			return;
		}
		handler.removeCallbacks(goLanding);
		defaultFinish();
		startActivity(new Intent(this, WXEntryActivity.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending timer so it cannot run after the Activity is gone.
		handler.removeCallbacks(goLanding);
	}
}

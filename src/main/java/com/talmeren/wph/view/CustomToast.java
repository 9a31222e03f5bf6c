/*
 * Builds a Toast whose view is a white-text TextView on a dark rounded background, with sizes
 * scaled by screen density.
 */
package com.talmeren.wph.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义样式的提示框（深色圆角底、白字），Activity 和 Service 的 Context 都可用
 */
public class CustomToast {

	private Toast mToast;

	public CustomToast(Context context, String text) {
		float density = context.getResources().getDisplayMetrics().density;
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(6 * density);
		tv.setBackgroundDrawable(bg);
		// makeText supplies the Toast, and setView then replaces its default view with the styled
		// TextView.
		mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		mToast.setView(tv);
	}

	/**
	 * @param duration Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
	 */
	public void show(int duration) {
		// The duration is applied on each call before showing.
		mToast.setDuration(duration);
		mToast.show();
	}
}

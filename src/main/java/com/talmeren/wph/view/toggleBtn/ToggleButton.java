/*
 * An on/off switch drawn on a canvas and animated by a Rebound spring. A click flips toggleOn,
 * sets the spring's target to 1 or 0, and tells the listener. Each spring update clamps the value
 * into mValue and redraws. onDraw derives every color and position from mValue, so one number
 * drives the whole animation. setToggleOn and setToggleOff jump the spring and mValue together,
 * without animation or callback. The default size is 50x30dp.
 */
package com.talmeren.wph.view.toggleBtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

/**
 * iOS风格的开关，点击切换，用Rebound弹簧做动画。
 */
public class ToggleButton extends View {

	private int onColor = Color.parseColor("#4EBB7F");
	private int offBorderColor = Color.parseColor("#DADBDA");
	private int offColor = Color.WHITE;
	private int spotColor = Color.WHITE;
	/**
	 * 2dp in pixels. It is the gap around the white inner shape and around the spot.
	 */
	private int borderWidth;

	private boolean toggleOn = false;
	/** 0 = 关, 1 = 开 */
	private double mValue = 0;
	private Spring mSpring;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private OnToggleChanged mListener;

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderWidth = (int) (2 * getResources().getDisplayMetrics().density);

		mSpring = SpringSystem.create().createSpring();
		// A bouncy spring, so raw values can go past 0 or 1 during the animation.
		mSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(50, 7));
		mSpring.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				// Clamping keeps the colors and the spot position inside their range while the
				// spring overshoots.
				mValue = Math.max(0, Math.min(1, spring.getCurrentValue()));
				invalidate();
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is told at once, before the animation finishes.
				toggleOn = !toggleOn;
				mSpring.setEndValue(toggleOn ? 1 : 0);
				if (mListener != null) {
					mListener.onToggle(toggleOn);
				}
			}
		});
	}

	/** 设为开（无动画，不回调） */
	public void setToggleOn() {
		setToggle(true);
	}

	/** 设为关（无动画，不回调） */
	public void setToggleOff() {
		setToggle(false);
	}

	private void setToggle(boolean on) {
		toggleOn = on;
		// setCurrentValue moves the spring without animating. mValue is set directly, because
		// drawing reads mValue.
		mSpring.setCurrentValue(on ? 1 : 0);
		mValue = on ? 1 : 0;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		mListener = onToggleChanged;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize uses the default dp size unless the parent's MeasureSpec requires another.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float radius = h / 2;
		// 底色：关时为边框色，开时为开启色
		mPaint.setColor(blend(offBorderColor, onColor, mValue));
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		// 关闭时的内部底色，打开时缩小消失
		float scale = (float) (1 - mValue);
		if (scale > 0) {
			float iw = (w - borderWidth * 2) * scale, ih = (h - borderWidth * 2) * scale;
			mRect.set(w / 2 - iw / 2, h / 2 - ih / 2, w / 2 + iw / 2, h / 2 + ih / 2);
			mPaint.setColor(offColor);
			canvas.drawRoundRect(mRect, ih / 2, ih / 2, mPaint);
		}
		// 圆点
		float spotRadius = radius - borderWidth;
		// The spot travels from x = radius to w - radius. For example, with w 100 and h 60 it
		// moves from 30 to 70.
		float cx = (float) (radius + (w - radius * 2) * mValue);
		mPaint.setColor(blend(offBorderColor, onColor, mValue));
		canvas.drawCircle(cx, h / 2, spotRadius, mPaint);
		mPaint.setColor(spotColor);
		// The white fill is smaller by half the border, leaving a thin colored ring around the
		// spot.
		canvas.drawCircle(cx, h / 2, spotRadius - borderWidth / 2f, mPaint);
	}

	/**
	 * Linear blend per RGB channel. A value of 0 gives from, 1 gives to, and 0.5 gives each
	 * channel halfway. Alpha is dropped, so the result is opaque.
	 */
	private static int blend(int from, int to, double value) {
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * value);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * value);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * value);
		return Color.rgb(r, g, b);
	}

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}
}

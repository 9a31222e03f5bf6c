/*
 * An ImageView that, when oval is enabled from the XML attribute or setOval, clips its normal
 * drawing to an oval inside the padding. Otherwise it draws as a plain ImageView. The Path and
 * RectF are reused across draws.
 */
package com.talmeren.wph.view.round;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talmeren.wph.R;

/**
 * 椭圆图片（头像）。XML属性：app:oval（椭圆）
 */
public class RoundedImageView extends ImageView {

	private boolean isOval = false;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Reads the oval flag, which defaults to false, and then recycles the TypedArray.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		isOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
	}

	public void setOval(boolean oval) {
		isOval = oval;
		// Redraws with or without the clip.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isOval) {
			super.onDraw(canvas);
			return;
		}
		// The oval fits the content area inside the padding, so a square view gives a circle.
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		mPath.reset();
		mPath.addOval(mRect, Path.Direction.CW);
		// Saving before the clip and restoring afterwards keeps the clip from affecting later
		// drawing on this canvas.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}

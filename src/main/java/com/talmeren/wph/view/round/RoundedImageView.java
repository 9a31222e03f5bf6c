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
 * 圆角/椭圆图片（头像）。XML属性：app:oval（椭圆）、app:corner_radius（圆角半径）
 */
public class RoundedImageView extends ImageView {

	private boolean isOval = false;
	private float cornerRadius = 0;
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
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		isOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		a.recycle();
	}

	public void setOval(boolean oval) {
		isOval = oval;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isOval && cornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		mPath.reset();
		if (isOval) {
			mPath.addOval(mRect, Path.Direction.CW);
		} else {
			mPath.addRoundRect(mRect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}

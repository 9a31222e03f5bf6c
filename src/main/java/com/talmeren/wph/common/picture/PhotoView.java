/*
 * Zoomable ImageView that owns its Matrix. resetMatrix fits the drawable centered at scale 1.
 * Pinch and double-tap scale around the touch point, within 1 to MAX_SCALE, and dragging moves the
 * image only while it is zoomed. After each change, checkBounds recenters or clamps the image so
 * no gap opens. While zoomed, the view asks its parent not to intercept touches, and it releases
 * that request when a drag reaches a horizontal edge, so an enclosing pager can turn the page.
 */
package com.talmeren.wph.common.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动。图片总是居中适应显示。
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3f;
	private final Matrix mMatrix = new Matrix();
	/**
	 * Zoom measured relative to the fitted size, where 1 means fitted; it is kept separately
	 * because the matrix also contains the fit scale.
	 */
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamps the cumulative scale and then recomputes the factor actually applied; for
				// example, at 2.5 a pinch factor of 2 targets 5, which is clamped to 3, so the
				// matrix scales by 1.2.
				float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
				factor = target / mScale;
				mScale = target;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkBounds();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScale > 1f) {
					resetMatrix();
				} else {
					// Reached only at the fitted scale of 1, so a double tap always zooms to
					// exactly 2x.
					mScale = 2f;
					mMatrix.postScale(2f, 2f, e.getX(), e.getY());
					checkBounds();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScale > 1f) {
					RectF before = getDisplayRect();
					mMatrix.postTranslate(-distanceX, -distanceY);
					checkBounds();
					// 已拖到左右边缘时交给ViewPager翻页
					boolean moved = before != null && getDisplayRect().left != before.left;
					getParent().requestDisallowInterceptTouchEvent(moved);
				}
				return true;
			}
		});
	}

	/** 始终居中适应显示，忽略外部设置的缩放方式 */
	@Override
	public void setScaleType(ScaleType scaleType) {
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claims the gesture at touch down while zoomed, so the parent does not start a page swipe
		// before the drag is seen.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mScale > 1f) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the event, so both detectors receive the whole gesture sequence.
		return true;
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	/** 图片按原比例居中适应控件 */
	private void resetMatrix() {
		mScale = 1f;
		mMatrix.reset();
		Drawable d = getDrawable();
		// Without a laid-out width or an intrinsic size, the matrix stays at identity.
		if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(mMatrix);
	}

	/** 图片小于控件时居中，大于控件时不留空白 */
	private void checkBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float dx = 0, dy = 0;
		int w = getWidth(), h = getHeight();
		if (rect.width() <= w) {
			// Centering case: for example, with a view width of 1080 and an image 540 wide at left
			// 100, dx = 270 - 100 = 170.
			dx = (w - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}
}

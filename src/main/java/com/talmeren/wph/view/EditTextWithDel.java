/*
 * An EditText that puts a delete icon in its right compound drawable only while it has text and
 * focus. Text changes and focus changes both recompute the icon. A tap released over the icon
 * clears the text. The optional listener hears every text change and then the clear.
 */
package com.talmeren.wph.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框：有内容且获得焦点时右侧显示删除图标，点击清空内容
 */
public class EditTextWithDel extends EditText {

	private Drawable imgDel;
	private AfterTextChangedLisener mLisener;

	public EditTextWithDel(Context context) {
		super(context);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// setCompoundDrawables uses the drawable's own bounds, so a 20dp square is set here.
		imgDel = getResources().getDrawable(android.R.drawable.ic_delete);
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		imgDel.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
				if (mLisener != null) {
					mLisener.afterTextChanged(s, s.toString());
				}
			}
		});
		setDrawable();
	}

	/** 有内容且获得焦点时显示删除图标 */
	private void setDrawable() {
		Drawable[] ds = getCompoundDrawables();
		// Only the right drawable changes. Left, top and bottom are kept.
		setCompoundDrawables(ds[0], ds[1], (length() > 0 && isFocused()) ? imgDel : null, ds[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setDrawable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the icon width inside the right padding. For example, with width 300,
		// padding 10 and a 40px icon, x > 250 hits.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - imgDel.getBounds().width()) {
			// setText("") also fires afterTextChanged with empty text before clearContent is
			// called. The touch is consumed.
			setText("");
			if (mLisener != null) {
				mLisener.clearContent();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setAfterTextChangedLisener(AfterTextChangedLisener lisener) {
		this.mLisener = lisener;
	}

	public interface AfterTextChangedLisener {
		/** @param temp 当前的输入内容 */
		void afterTextChanged(Editable s, CharSequence temp);

		/** 点击删除图标清空内容后调用 */
		void clearContent();
	}
}

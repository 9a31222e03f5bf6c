/*
 * Shows a full-width popup with year, month and day wheels and turns their positions into a Date.
 * The year and month wheels hold fixed ranges. The day wheel's adapter is rebuilt by updateDays
 * whenever either of them changes, so the day count follows the month and leap years.
 * showAtLocation with a Date places the wheels and builds the first day adapter, so the popup is
 * opened through it. The submit button rebuilds a Date from the three wheel indexes and passes it
 * to the listener.
 */
package com.talmeren.wph.view.wheel;

import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talmeren.wph.R;

/**
 * 年月日选择弹窗。点“确定”回调OnTimeSelectListener，是否关闭由调用者决定；点“取消”关闭。
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

	public enum Type {
		YEAR_MONTH_DAY
	}

	/**
	 * The year wheel's index 0 is 1900, so year = START_YEAR + index, and 2100 is index 200 of 201
	 * items.
	 */
	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private WheelView wv_year, wv_month, wv_day;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		View rootView = LayoutInflater.from(context).inflate(R.layout.time_popup_window, null);
		rootView.findViewById(R.id.time_popup_btn_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.time_popup_btn_submit).setOnClickListener(this);
		wv_year = (WheelView) rootView.findViewById(R.id.time_popup_wheel_year);
		wv_month = (WheelView) rootView.findViewById(R.id.time_popup_wheel_month);
		wv_day = (WheelView) rootView.findViewById(R.id.time_popup_wheel_day);

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		// Month index 0–11 equals Calendar.MONTH, so it is read and set with no offset.
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setLabel("月");
		wv_month.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCyclic(true);
		// 年、月改变时更新当月天数
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);

		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear() leaves no time-of-day fields, and day 1 is valid in any month; for example, year
		// index 124 with month index 1 is February 2024, whose actual maximum is 29.
		calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		wv_day.setAdapter(new NumericWheelAdapter(1, maxDay));
		// Keeps the chosen day inside the new month: day index 30 (the 31st) becomes index 27 when
		// the month changes to February 2023.
		if (wv_day.getCurrentItem() > maxDay - 1) {
			wv_day.setCurrentItem(maxDay - 1);
		}
	}

	/**
	 * 显示弹窗，滚轮定位到date
	 */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		wv_year.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
		wv_month.setCurrentItem(calendar.get(Calendar.MONTH));
		// Setting year and month fired updateDays through the listener only if an index changed.
		// Calling it here makes sure the day adapter exists and matches before the day is set,
		// because setCurrentItem ignores a wheel that has no adapter.
		updateDays();
		wv_day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.time_popup_btn_cancel) {
			dismiss();
		} else if (timeSelectListener != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			// Index plus one gives the day of month, and the Date falls at midnight in the default
			// time zone because clear() zeroes the time fields.
			calendar.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), wv_day.getCurrentItem() + 1);
			timeSelectListener.onTimeSelect(calendar.getTime());
		}
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	/** 从minValue到maxValue的数字滚轮数据 */
	private static class NumericWheelAdapter implements WheelAdapter {

		private int minValue, maxValue;

		NumericWheelAdapter(int minValue, int maxValue) {
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public int getItemsCount() {
			return maxValue - minValue + 1;
		}

		@Override
		public String getItem(int index) {
			return String.valueOf(minValue + index);
		}

		@Override
		public int getMaximumLength() {
			return String.valueOf(maxValue).length();
		}
	}
}

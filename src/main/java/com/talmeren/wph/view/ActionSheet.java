/*
 * Shows a bottom menu as a Fragment that has no view of its own. onCreateView builds the title,
 * one button per other title and a cancel button. It adds them to the activity's decor view over
 * the whole window. Builder carries the texts and flags into the arguments Bundle and hands the
 * listener over directly. Any button press, an allowed touch outside, or Back calls dismiss, which
 * removes the fragment. onDestroyView then takes the views off the decor view and tells the
 * listener whether the sheet was cancelled.
 */
package com.talmeren.wph.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS风格的底部选择菜单：标题、若干按钮和取消按钮，盖在当前页面上
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	private static final String ARG_TITLE = "title";
	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	/**
	 * Tag used when Builder.show adds the fragment.
	 */
	private static final String TAG = "actionSheet";

	private ActionSheetListener mListener;
	/**
	 * Guards dismiss, so a second tap or key press does not remove the fragment twice.
	 */
	private boolean mDismissed = false;
	/**
	 * Stays true unless a non-cancel button is pressed while a listener is set. It is passed to
	 * onDismiss.
	 */
	private boolean isCancel = true;
	private View mView;
	private ViewGroup mGroup;
	/**
	 * Kept to tell the background and the cancel button apart in onClick.
	 */
	private View mBgView, mCancelButton;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		Bundle args = getArguments();
		float density = getResources().getDisplayMetrics().density;
		// 10dp in pixels, used as inner padding and as the cancel button's top gap.
		int pad = (int) (10 * density);

		FrameLayout parent = new FrameLayout(context);
		mBgView = new View(context);
		// Semi-transparent black dim layer that fills the whole window.
		mBgView.setBackgroundColor(0x88000000);
		mBgView.setOnClickListener(this);
		parent.addView(mBgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(pad, pad, pad, pad);
		// Clickable, so taps on gaps inside the panel are consumed and do not reach the background
		// view's dismiss handler.
		panel.setClickable(true);
		parent.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		String title = args.getString(ARG_TITLE);
		if (title != null) {
			TextView tv_title = new TextView(context);
			tv_title.setText(title);
			tv_title.setTextSize(13);
			tv_title.setTextColor(Color.parseColor("#8F8F8F"));
			tv_title.setGravity(Gravity.CENTER);
			tv_title.setBackgroundDrawable(createBg(density, false));
			tv_title.setPadding(pad, pad, pad, pad);
			panel.addView(tv_title, createParams(density, 0));
		}
		String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				Button button = createButton(context, titles[i], density);
				// The tag is the button's zero-based index, which onClick passes to
				// onOtherButtonClick.
				button.setTag(i);
				// The top margin of 1 is raw pixels, not dp, so there is a hairline gap between
				// buttons.
				panel.addView(button, createParams(density, 1));
			}
		}
		Button cancel = createButton(context, args.getString(ARG_CANCEL_BUTTON_TITLE), density);
		cancel.setTypeface(Typeface.DEFAULT_BOLD);
		// The cancel button sits a full pad (10dp) below the last button.
		panel.addView(cancel, createParams(density, pad));
		mCancelButton = cancel;

		// 返回键关闭菜单
		parent.setFocusableInTouchMode(true);
		// The layer must be focusable and take focus for the key listener to get Back. Both DOWN
		// and UP are consumed, but dismiss runs only on UP.
		parent.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						dismiss();
					}
					return true;
				}
				return false;
			}
		});

		// The sheet is added to the decor view, not to a fragment container, so it covers the
		// whole window.
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		mGroup.addView(parent);
		parent.requestFocus();
		mView = parent;
		// Fragment's default onCreateView returns null, so the fragment has no view and all
		// drawing comes from the decor view child.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private Button createButton(Context context, String text, float density) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextSize(17);
		button.setTextColor(Color.parseColor("#007AFF"));
		button.setBackgroundDrawable(createBg(density, true));
		button.setOnClickListener(this);
		return button;
	}

	private LinearLayout.LayoutParams createParams(float density, int topMargin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = topMargin;
		params.height = (int) (44 * density);
		return params;
	}

	/** 白色圆角底，按下变灰 */
	private StateListDrawable createBg(float density, boolean pressable) {
		StateListDrawable bg = new StateListDrawable();
		if (pressable) {
			GradientDrawable pressed = new GradientDrawable();
			pressed.setColor(Color.parseColor("#D6D6D6"));
			pressed.setCornerRadius(6 * density);
			bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
		}
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(Color.parseColor("#F9F9F9"));
		normal.setCornerRadius(6 * density);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	@Override
	public void onClick(View v) {
		// A background tap dismisses only when cancelable-on-touch-outside was set. Otherwise it
		// is ignored.
		if (v == mBgView) {
			if (getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
				dismiss();
			}
			return;
		}
		// Any clicked view other than the background and cancel is an indexed button. It reports
		// its index and marks the dismissal as not a cancel.
		if (v != mCancelButton && mListener != null) {
			isCancel = false;
			mListener.onOtherButtonClick(this, (Integer) v.getTag());
		}
		dismiss();
	}

	private void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		// Allows state loss, so dismissing after the activity has saved its state does not throw.
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onDestroyView() {
		// Undoes the decor view addition made in onCreateView. The listener hears onDismiss only
		// after the views are gone.
		mGroup.removeView(mView);
		super.onDestroyView();
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
	}

	/**
	 * Collects the sheet's texts and flags. The Context argument is not kept.
	 */
	public static class Builder {

		private FragmentManager mFragmentManager;
		private String mTitle;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setTitleText(String title) {
			mTitle = title;
			return this;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Texts and flags travel in the arguments Bundle. The listener is set on the field, so it
		 * is not part of the saved arguments. commit is asynchronous, so the views appear later.
		 */
		public ActionSheet show() {
			Bundle bundle = new Bundle();
			bundle.putString(ARG_TITLE, mTitle);
			bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.setArguments(bundle);
			actionSheet.mListener = mListener;
			mFragmentManager.beginTransaction().add(actionSheet, TAG).commit();
			return actionSheet;
		}
	}

	public interface ActionSheetListener {

		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		/** @param index 按钮序号（从0开始，不含取消按钮） */
		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}

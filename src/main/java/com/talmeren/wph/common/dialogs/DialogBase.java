/*
 * Dialog whose title, message or custom view, button labels and width come from fields that a
 * subclass sets inside onBuilding(). onCreate inflates dialog_base, calls onBuilding(), and then
 * shows or hides each part according to whether its field is null. The fields are read only in
 * onCreate, so setters called after it has run change nothing on screen. The positive button
 * dismisses only when OnClickPositiveButton() returns true. The negative button always dismisses
 * after its callback. onStop forwards to onDismiss().
 */
package com.talmeren.wph.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.wph.R;

/**
 * 对话框基类：标题、信息(或自定义View)、确定/取消按钮 <br/>
 * onBuilding() 在第一次 show() 时执行；按钮只有命名后才显示
 */
public abstract class DialogBase extends Dialog {

	protected Context mainContext;
	protected DialogInterface.OnClickListener onSuccessListener;
	/**
	 * Both listeners are only stored here; nothing in this class invokes them, so subclasses
	 * decide when to call them.
	 */
	protected DialogInterface.OnClickListener onFinishListener;

	private String title;
	private String message;
	private String namePositiveButton;
	private String nameNegativeButton;
	private View view;
	/**
	 * A value of 0 keeps the window width from the style; a positive value is applied in pixels,
	 * with wrap-content height.
	 */
	private int width = 0;

	public DialogBase(Context context) {
		super(context, R.style.DialogBaseStyle);
		this.mainContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_base);
		// Must run before the view setup below, because this is where subclasses set the fields
		// that the setup reads.
		onBuilding();

		TextView tv_title = (TextView) findViewById(R.id.dialog_base_tv_title);
		TextView tv_message = (TextView) findViewById(R.id.dialog_base_tv_message);
		FrameLayout frame_view = (FrameLayout) findViewById(R.id.dialog_base_frame_view);
		LinearLayout linear_button = (LinearLayout) findViewById(R.id.dialog_base_linear_button);
		Button btn_positive = (Button) findViewById(R.id.dialog_base_btn_positive);
		Button btn_negative = (Button) findViewById(R.id.dialog_base_btn_negative);
		View line_button = findViewById(R.id.dialog_base_line_button);

		if (title != null) {
			tv_title.setText(title);
		} else {
			tv_title.setVisibility(View.GONE);
		}
		// A custom view takes priority: when both a view and a message are set, the message is
		// hidden.
		if (view != null) {
			tv_message.setVisibility(View.GONE);
			frame_view.addView(view);
		} else {
			frame_view.setVisibility(View.GONE);
			if (message != null) {
				tv_message.setText(message);
			} else {
				tv_message.setVisibility(View.GONE);
			}
		}

		if (namePositiveButton != null) {
			btn_positive.setText(namePositiveButton);
			btn_positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (OnClickPositiveButton()) {
						dismiss();
					}
				}
			});
		} else {
			btn_positive.setVisibility(View.GONE);
		}
		if (nameNegativeButton != null) {
			btn_negative.setText(nameNegativeButton);
			btn_negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnClickNegativeButton();
					dismiss();
				}
			});
		} else {
			btn_negative.setVisibility(View.GONE);
		}
		// The divider shows only when both buttons are named; for example, naming only the
		// positive button hides the divider but keeps the button row.
		if (namePositiveButton == null || nameNegativeButton == null) {
			line_button.setVisibility(View.GONE);
		}
		// With no button names the whole button row is hidden, so the dialog can then only be
		// closed by other means such as back or touch outside, depending on the style.
		if (namePositiveButton == null && nameNegativeButton == null) {
			linear_button.setVisibility(View.GONE);
		}

		if (width > 0) {
			getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * 关闭对话框时调用 onDismiss()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// onStop runs when the dialog is dismissed, so onDismiss() gives subclasses one hook for
		// cleanup on every close path, including both buttons.
		onDismiss();
	}

	public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
		this.onSuccessListener = listener;
	}

	public void SetOnFinishListener(DialogInterface.OnClickListener listener) {
		this.onFinishListener = listener;
	}

	protected void setTitle(String title) {
		this.title = title;
	}

	protected void setMessage(String message) {
		this.message = message;
	}

	protected void setWidth(int width) {
		this.width = width;
	}

	protected void setNamePositiveButton(String name) {
		this.namePositiveButton = name;
	}

	protected void setNameNegativeButton(String name) {
		this.nameNegativeButton = name;
	}

	protected void setView(View view) {
		this.view = view;
	}

	protected View getView() {
		return view;
	}

	/** 创建对话框时调用，设置标题、宽度、按钮等 */
	protected abstract void onBuilding();

	/** 对话框关闭时调用 */
	protected abstract void onDismiss();

	/** 取消按钮 */
	protected abstract void OnClickNegativeButton();

	/** 确定按钮，返回 true 时关闭对话框 */
	protected abstract boolean OnClickPositiveButton();

}

package com.talmeren.wph.common.dialogs;

import android.content.Context;

import com.talmeren.wph.utils.DensityUtils;

/** 
 * 2按钮对话框 <br/>
 */
public class Dialog2Button extends DialogBase{
	/**
	 * These defaults are used by the message-only constructor.
	 */
	private String btnYes = "下载"; //确定
	private String btnNo = "打开"; //取消
	private String title = "覆盖提示";
	  
	public Dialog2Button(Context context, String message) {
		super(context);
		super.setMessage(message);
	}
	
	public Dialog2Button(Context context, String title, String message,
			String btnYes, String btnNo) {
		super(context);
		super.setMessage(message);
		this.title = title;
		this.btnYes = btnYes;
		this.btnNo = btnNo;
	}
	
	@Override
	protected void onBuilding() {
		super.setTitle(title);
		// 250 dp is converted to pixels for the current screen.
		int width = DensityUtils.dip2px(mainContext, 250);
		super.setWidth(width);
		super.setNamePositiveButton(btnYes);
		super.setNameNegativeButton(btnNo);
	}

	@Override
	protected void onDismiss() {
		
	}

	@Override
	protected void OnClickNegativeButton() {
		if(onFinishListener != null) {
			onFinishListener.onClick(this, 1);
		}
	}

	@Override
	protected boolean OnClickPositiveButton() {
		if(onSuccessListener != null) {
			onSuccessListener.onClick(this, 1);
		}
		return true;
	}
}

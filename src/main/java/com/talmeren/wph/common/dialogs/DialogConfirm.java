package com.talmeren.wph.common.dialogs;

import android.content.Context;

import com.talmeren.wph.utils.DensityUtils;

/**
 * 确认框 
 */
public class DialogConfirm extends DialogBase {
	
	   private String title = "提示"; //标题
	   /**
	    * When false, no negative button name is set.
	    */
	   boolean hasNegative= false;
	   
	   public DialogConfirm(Context context, String message,
			boolean hasNegative) {
		   super(context);
		   super.setMessage(message);
		   // Fields must be set here, before onBuilding reads them.
		   this.hasNegative = hasNegative;
	   }
	   public DialogConfirm(Context context, String message,
			boolean hasNegative, String title) {
			   super(context);
			   super.setMessage(message);
			   this.hasNegative = hasNegative;
			   this.title = title;
	   }

	@Override
	protected void onBuilding() {
		super.setTitle(title);
		int width = DensityUtils.dip2px(mainContext, 250);
		super.setWidth(width);
		
		super.setNamePositiveButton("确定");
		if(hasNegative) {
			// The cancel button is only named when hasNegative is true.
			super.setNameNegativeButton("取消");
		}
	}

	@Override
	protected void onDismiss() {
		
	}

	@Override
	protected void OnClickNegativeButton() {
		// Both buttons pass code 1, so the listener that fires tells them apart.
		if(onFinishListener != null) {
			onFinishListener.onClick(this,1);
		}
	}

	@Override
	protected boolean OnClickPositiveButton() {
		if(onSuccessListener != null) {
			onSuccessListener.onClick(this,1);
		}
		return true;
	}
	
}

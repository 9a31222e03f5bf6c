package com.talmeren.wph.common.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.utils.DensityUtils;

/** 
 * 下载对话框 <br/>
 */
public class DialogDownLoad extends DialogBase {
	private ProgressBar mProgress;
	private TextView mProgressText;
	
	public ProgressBar getmProgress() {
		return mProgress;
	}

	public void setmProgress(ProgressBar mProgress) {
		this.mProgress = mProgress;
	}

	public TextView getmProgressText() {
		return mProgressText;
	}

	public void setmProgressText(TextView mProgressText) {
		this.mProgressText = mProgressText;
	}

	public DialogDownLoad(Context context) {
		super(context);
	}

	/**
	 * getView() 需要在setView()之后
	 */
	@Override
	protected void onBuilding() {
		super.setTitle("下载提示");
		int width = DensityUtils.dip2px(mainContext, 250);
		super.setWidth(width);
		
		super.setView(LayoutInflater.from(mainContext).inflate(R.layout.update_progress, null));
		// The views are looked up in the layout just passed to setView.
		mProgress = (ProgressBar) super.getView().findViewById(R.id.update_progress);
		mProgressText = (TextView) super.getView().findViewById(R.id.update_progress_text);
		setmProgress(mProgress);
		setmProgressText(mProgressText);
	}

	@Override
	protected void onDismiss() {
		// Drops the view and both references on dismiss. After that, getmProgress() and
		// getmProgressText() return null until onBuilding inflates a new layout.
		super.setView(null);
		mProgress = null;
		mProgressText = null;
		
	}

	@Override
	protected void OnClickNegativeButton() {
		
	}

	@Override
	protected boolean OnClickPositiveButton() {
		if(onSuccessListener != null) {
			onSuccessListener.onClick(this, 1);
		}
		return true;
	}

}

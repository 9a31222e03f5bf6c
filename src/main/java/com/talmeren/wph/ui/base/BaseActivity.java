/*
 * Builds a common screen frame from R.layout.base: a title bar with left and right buttons, and a
 * content area that subclasses fill through setContentLayout. The frame also has loading, empty
 * and network-error panels, and each visible* method shows at most one of them. onCreate must run
 * before the other helpers, because it assigns appvar and the title and content views and
 * registers the activity with the application's activity manager. Three POST helpers check
 * connectivity and call OnLoadingDataSuccess only when the response body is non-null. One
 * getJSONData reports progress with a dialog and the other with the in-page panels. Subclasses
 * hook emptyRefreshData, networkRefreshData and onNetworkFailure, and use btnOnClick to let the
 * left button finish the screen.
 */
package com.talmeren.wph.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.common.http.AsyncHttpClient;
import com.talmeren.wph.common.http.AsyncHttpResponseHandler;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.network.NetWorkUtil;
import com.talmeren.wph.network.NetworkStateReceiver;
import com.talmeren.wph.utils.ApplicationVar;
import com.talmeren.wph.wxapi.WXEntryActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.apache.http.Header;

public class BaseActivity extends BaseParentAct implements View.OnClickListener{
	
	private TextView tv_title;
	private LinearLayout linear_content;
	protected ApplicationVar appvar;
	protected Dialog loadDialog = null;
	
	protected int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws an
		// exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base);
		registerNetworkBroadcast();
		appvar = (ApplicationVar) getApplication();
		tv_title = (TextView) findViewById(R.id.base_title_tv_name);
		linear_content = (LinearLayout) findViewById(R.id.base_linear_content);
		findViewById(R.id.base_title_btn_left).setOnClickListener(this);
		findViewById(R.id.view_empty_btn_refresh).setOnClickListener(this);
		findViewById(R.id.view_network_error_btn_refesh).setOnClickListener(this);
		// Registering here lets quitProgram's AppExit reach this activity later.
		getApplicationVar().getAppManager().addActivity(this);
	}
	
	/**
	 * Inflating with a null parent drops the layout root's own params, so explicit fill-parent
	 * params are set instead. Clearing the background lets a drawable set through
	 * setMainBackground show through.
	 */
	public void setContentLayout(int layoutId){
		LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		View contentView = inflater.inflate(layoutId, null);   
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(layoutParams);
		contentView.setBackgroundDrawable(null);
		if(linear_content != null){
			linear_content.addView(contentView);
		}
	}

	protected void setContentLayout(View view){
		if(linear_content != null){
			linear_content.addView(view);
		}
	}
	
	protected void setMainBackground(int drawable){
		if(linear_content != null){
			linear_content.setBackgroundResource(drawable);
		}
	}
	
	protected void hideTitleView(){
		findViewById(R.id.base_title_ralative).setVisibility(View.GONE);
	}
	
	protected void visibleTitleView(){
		findViewById(R.id.base_title_ralative).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides all three overlay panels and leaves the content area as it is.
	 */
	protected void visibleContentView(){
		findViewById(R.id.base_linear_loading).setVisibility(View.GONE);
		findViewById(R.id.base_linear_empty).setVisibility(View.GONE);
		findViewById(R.id.base_linear_network).setVisibility(View.GONE);
	}	

	protected void visibleLoadingView(){
		findViewById(R.id.base_linear_loading).setVisibility(View.VISIBLE);
		findViewById(R.id.base_linear_empty).setVisibility(View.GONE);
		findViewById(R.id.base_linear_network).setVisibility(View.GONE);
	}
	
	protected void visibleEmptyView(){
		findViewById(R.id.base_linear_loading).setVisibility(View.GONE);
		findViewById(R.id.base_linear_empty).setVisibility(View.VISIBLE);
		findViewById(R.id.base_linear_network).setVisibility(View.GONE);
	}
	
	/**
	 * A non-empty String replaces the error text, while an empty string keeps the current text. An
	 * Integer is treated as a string resource id, and any other type, including null, leaves the
	 * text unchanged.
	 */
	protected void visibleNetworkView(Object erroMsg){
		findViewById(R.id.base_linear_loading).setVisibility(View.GONE);
		findViewById(R.id.base_linear_empty).setVisibility(View.GONE);
		findViewById(R.id.base_linear_network).setVisibility(View.VISIBLE);
		TextView tv_error = (TextView) findViewById(R.id.view_network_error_tv_error);
		if(erroMsg instanceof String){
			if (erroMsg != null && !"".equals(erroMsg)) {
				tv_error.setText((String) erroMsg);
			}
		}else if (erroMsg instanceof Integer) {
			tv_error.setText((Integer) erroMsg);
		}
	}
	
	protected Button getTopBtn_left(){
		return (Button) findViewById(R.id.base_title_btn_left);
	}
	protected Button getTopBtn_right(){
		return (Button) findViewById(R.id.base_title_btn_right);
	}
	
	protected TextView getTopTextView_right(){
		return (TextView) findViewById(R.id.base_title_tv_right_submit);
	}
	
	/**
	 * Takes a String or a string resource id; any other type leaves the label as it is.
	 */
	protected void setLeftBtn_name(Object btnName){
		Button btn_left = getTopBtn_left();
		if(btnName instanceof String){
			btn_left.setText((String)btnName);
		}else if (btnName instanceof Integer) {
			btn_left.setText((Integer)btnName);
		}
	}
	
	protected void setRightBtn_name(Object btnName){
		Button btn_right = getTopBtn_right();
		if(btnName instanceof String){
			btn_right.setText((String)btnName);
		}else if (btnName instanceof Integer) {
			btn_right.setText((Integer)btnName);
		}
	}
	
	protected void setBaseTitle(Object title){
		// tv_title stays null until onCreate has run, and calls made before then do nothing.
		if(tv_title != null){
			if(title instanceof String){
				tv_title.setText((String)title);
			}else if (title instanceof Integer) {
				tv_title.setText((Integer)title);
			}
		}
	}

	/**
	 * Set on every click by btnOnClick and read right after it in onClick, so it only holds for
	 * that one click.
	 */
	private boolean left = false;
	@Override
	public void onClick(View v) {
		// btnOnClick runs first and resets left to false, so finishing on the left button needs a
		// subclass override that calls super.btnOnClick(v, true). Example: the override passes
		// true when v is base_title_btn_left, and onClick then calls finish().
		btnOnClick(v,false);
		int btnId = v.getId();
		if(R.id.base_title_btn_left == btnId && left){
			finish();
		}else if (R.id.view_empty_btn_refresh == btnId) {
			emptyRefreshData();
		}else if (R.id.view_network_error_btn_refesh == btnId) {
			networkRefreshData();
		}
	}
	
	protected void btnOnClick(View v,boolean leftBtn){
		left = leftBtn;
	}
	
	protected void emptyRefreshData(){
	}

	protected void networkRefreshData(){
	}

	protected void refreshUserInfo() {
		// Each value falls back to "" when nothing is stored under its key.
		String userId = appvar.GetValue(Constants.LOGIN_USER_ID,"");
		String nc = appvar.GetValue(Constants.LOGIN_NC,"");
		String headImg = appvar.GetValue(Constants.LOGIN_HEAD,"");
		RongIM.getInstance().refreshUserInfoCache(new UserInfo(userId,nc, Uri.parse(headImg)));
	}
	
	/**
	 * Dialog variant: offline, it only shows a toast and does not call onNetworkFailure. The
	 * dialog text falls back to text_loading when dialogMsg is null or empty.
	 */
	protected void getJSONData(final String uri,final boolean visible,final RequestParams params,final OnLoadingDataSuccess onLoadingData,final String dialogMsg) {
		if(!NetWorkUtil.isNetworkAvailable(this)){
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
		}else{
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(uri, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if(visible){
						if (dialogMsg != null && !"".equals(dialogMsg)) {
							// loadDialog is a single shared field, so a second overlapping request
							// replaces the reference held from the first.
							loadDialog = showLoadingDialog(dialogMsg);
						} else {
							loadDialog = showLoadingDialog(getString(R.string.text_loading));
						}
					}
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,String content) {
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					if (content != null) {
						// onLoadingData must be non-null here; unlike submitData, this method does
						// not check it.
						onLoadingData.onSuccess(content);
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					// A null body on failure is shown as a timeout dialog, while a failure with a
					// body only shows a toast.
					if(content==null){
						showMessageDialog(getString(R.string.dialog_network_timeOut));
					}else{
						ToastShortMessage(R.string.dialog_network_message);
					}
				}
			});
		}
	}
	
	/**
	 * Panel variant: progress and errors replace the in-page panels instead of using a dialog, and
	 * onNetworkFailure runs both when offline and when the request fails.
	 */
	protected void getJSONData(final String uri,final boolean visible,final RequestParams params,final OnLoadingDataSuccess onLoadingData) {
		if(!NetWorkUtil.isNetworkAvailable(this)){
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			onNetworkFailure();
		}else{
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(uri, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if(visible){
						visibleLoadingView();
					}
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,String content) {
					// Runs even when visible was false, which hides any empty or error panel left
					// over from an earlier load.
					visibleContentView();
					if (content != null) {
						onLoadingData.onSuccess(content);
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if(content==null){
						visibleNetworkView(R.string.dialog_network_timeOut);
					}else{
						visibleNetworkView(R.string.dialog_network_message);
					}
					onNetworkFailure();
				}
			});
		}
	}
	
	protected void onNetworkFailure(){
	}
	
	/**
	 * Same flow as the dialog variant of getJSONData, but the default text is text_submit_msg and
	 * onLoadingData may be null. onNetworkFailure also runs both offline and on failure.
	 */
	protected void submitData(String uri,String dialogMsg,final boolean visible,final RequestParams params,final OnLoadingDataSuccess onLoadingData) {
		if(!NetWorkUtil.isNetworkAvailable(this)){
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			onNetworkFailure();
		}else{
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(uri, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					if(visible){
						if (dialogMsg != null && !"".equals(dialogMsg)) {
							loadDialog = showLoadingDialog(dialogMsg);
						} else {
							loadDialog = showLoadingDialog(getString(R.string.text_submit_msg));
						}
					}
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,String content) {
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					if (content != null && onLoadingData != null) {
						onLoadingData.onSuccess(content);
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					if(content==null){
						showMessageDialog(getString(R.string.dialog_network_timeOut));
					}else{
						ToastShortMessage(R.string.dialog_network_message);
					}
					onNetworkFailure();
				}
			});
		}
	}
	
	protected void quitProgram() {
		// The false flag and setCancelable(false) keep the user from dismissing this prompt
		// without confirming.
		DialogConfirm dialog = new DialogConfirm(this, getString(R.string.program_login_token_lose), false);
		dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogs, int which) {
				dialogs.dismiss();
				// Other screens are closed by the broadcast and by AppExit, and then
				// WXEntryActivity is started.
				sendBroadcast(new Intent(Constants.FINISH_MY_VIEW));
				ApplicationVar.getApplication().getAppManager().AppExit(BaseActivity.this, true);
				setIntentClass(WXEntryActivity.class);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the network observer so that NetworkStateReceiver keeps no reference to a
		// destroyed activity.
		if(netChangeObserver != null){
			NetworkStateReceiver.removeRegisterObserver(netChangeObserver);
		}
		// Dismissing a dialog that is still showing avoids leaking its window when the activity is
		// destroyed mid-request.
		if(loadDialog != null && loadDialog.isShowing()){
			loadDialog.dismiss();
		}
	}
	
	/**
	 * Receives the raw response body; the POST helpers call it only with non-null content.
	 */
	public interface OnLoadingDataSuccess{
		public void onSuccess(String content);
	}
}

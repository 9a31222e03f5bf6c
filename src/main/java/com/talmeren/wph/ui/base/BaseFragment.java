/*
 * Abstract fragment base that inflates a shared layout holding a title bar, a content container
 * and loading, empty and network-error overlays; subclasses fill the container from
 * baseOnCreateView, usually through setContentLayout. It also offers toasts, confirm dialogs,
 * activity launches with slide animations, and three AsyncHttpClient POST wrappers that report
 * progress either with a loading dialog or by switching the overlays. onAttach must run before
 * onCreateView because mActivity is used there. onCreateView registers a network observer that
 * forwards connect and disconnect events to overridable hooks until onDestroy removes it. Clicks
 * on the title's left button and the two refresh buttons are routed to hooks that subclasses
 * override.
 */
package com.talmeren.wph.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeren.wph.R;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.common.http.AsyncHttpClient;
import com.talmeren.wph.common.http.AsyncHttpResponseHandler;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.network.NetChangeObserver;
import com.talmeren.wph.network.NetWorkUtil;
import com.talmeren.wph.network.NetworkStateReceiver;
import com.talmeren.wph.utils.ApplicationVar;
import com.talmeren.wph.view.CustomToast;
import com.talmeren.wph.wxapi.WXEntryActivity;

import java.io.Serializable;

import org.apache.http.Header;

/**
 * 
 * @Description: Fragment 基类抽象类
 */
public abstract class BaseFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Root inflated from R.layout.base; every overlay, title and button lookup goes through it, so
	 * those methods need onCreateView to have run first.
	 */
	private View mView;
	/**
	 * Assigned in onAttach by casting the host, so a host that is not a FragmentActivity throws
	 * ClassCastException there.
	 */
	protected FragmentActivity mActivity;
	/**
	 * Container handed to baseOnCreateView; the setContentLayout overloads add into it and quietly
	 * do nothing while it is still null.
	 */
	private LinearLayout linear_content;
	private TextView tv_title;
	/**
	 * Holds at most one message or timeout dialog; showMessageDialog and showTimeOutDialog dismiss
	 * the previous one before replacing it.
	 */
	private DialogConfirm dialog = null;
	protected ApplicationVar appvar;
	// 网络监听事件
	private NetChangeObserver netChangeObserver;
	
	/**
	 * Shared by the dialog-based getJSONData and submitData; each request overwrites it in
	 * onStart, so with overlapping requests only the latest dialog is referenced and dismissed.
	 */
	protected Dialog loadDialog = null; 
	
	/**
	 * Starts at 1 and is never changed here; it is left for subclasses' paging.
	 */
	protected int currentPage = 1;	// 当前页数
	/**
	 * Private, so it changes only through btnOnClick, and onClick reads it to decide whether the
	 * left title button finishes the activity.
	 */
	private boolean left = false;	// true：点击顶部左边按钮时结束当前界面
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Requires the application class to be ApplicationVar, otherwise the cast throws.
		appvar = (ApplicationVar) mActivity.getApplication();

		// attachToRoot is false because the fragment manager attaches the returned view itself;
		// the network observer is registered right after inflation.
		mView = inflater.inflate(R.layout.base, container, false);
		// 注册网络监听广播 
		registerNetworkBroadcast();

		tv_title = (TextView) mView.findViewById(R.id.base_title_tv_name);
		mView.findViewById(R.id.base_title_btn_left).setOnClickListener(this);
		linear_content = (LinearLayout) mView
				.findViewById(R.id.base_linear_content);
		mView.findViewById(R.id.base_title_btn_left).setOnClickListener(this);
		mView.findViewById(R.id.view_empty_btn_refresh).setOnClickListener(this);
		mView.findViewById(R.id.view_network_error_btn_refesh).setOnClickListener(this);
		// Runs last, once the title, the content container and all click listeners exist, so the
		// subclass can call setContentLayout, setBaseTitle or hideTitleView from here.
		baseOnCreateView(linear_content);
		return mView;
	}

	/**
	 * 设置布局文件
	 * 
	 * @param layoutId
	 */
	public void setContentLayout(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the XML root's layout params are dropped; that is why
		// MATCH_PARENT params are set explicitly next.
		View contentView = inflater.inflate(layoutId, null);
		LinearLayout.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);
		// Clears the inflated view's background so a background set through setMainBackground on
		// the container shows through.
		contentView.setBackgroundDrawable(null);
		if (linear_content != null) {
			linear_content.addView(contentView);
		}
	}

	public void setContentLayout(View view) {
		if (linear_content != null) {
			linear_content.addView(view);
		}
	}

	/**
	 * 设置主界面的背景图片
	 * 
	 * @param drawable
	 */
	public void setMainBackground(int drawable) {
		if (linear_content != null) {
			linear_content.setBackgroundResource(drawable);
		}
	}

	protected LinearLayout getMainLinearLayout() {
		return linear_content != null ? linear_content : null;
	}

	/**
	 * 隐藏顶部控件
	 */
	protected void hideTitleView() {
		mView.findViewById(R.id.base_title_ralative).setVisibility(View.GONE);
	}
	
	/**
	 * 加载数据成功调用该方法
	 */
	protected void visibleContentView() {
		// Hides all three overlays so the content underneath shows; each visible* method leaves at
		// most one overlay visible.
		mView.findViewById(R.id.base_linear_loading).setVisibility(View.GONE);
		mView.findViewById(R.id.base_linear_empty).setVisibility(View.GONE);
		mView.findViewById(R.id.base_linear_network).setVisibility(View.GONE);
	}
	
	/**
	 * 加载开始调用该方法
	 */
	protected void visibleLoadingView() {
		mView.findViewById(R.id.base_linear_loading).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.base_linear_empty).setVisibility(View.GONE);
		mView.findViewById(R.id.base_linear_network).setVisibility(View.GONE);
	}
	
	/**
	 * 加载数据后为空调用该方法
	 */
	protected void visibleEmptyView() {
		mView.findViewById(R.id.base_linear_loading).setVisibility(View.GONE);
		mView.findViewById(R.id.base_linear_empty).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.base_linear_network).setVisibility(View.GONE);
	}
	
	/**
	 * 网络连接失败后调用该方法
	 */
	protected void visibleNetworkView(Object erroMsg) {
		mView.findViewById(R.id.base_linear_loading).setVisibility(View.GONE);
		mView.findViewById(R.id.base_linear_empty).setVisibility(View.GONE);
		mView.findViewById(R.id.base_linear_network).setVisibility(View.VISIBLE);
		TextView tv_error = (TextView)mView.findViewById(R.id.view_network_error_tv_error);
		
		// A String is shown as is and an Integer is treated as a string resource id, for example
		// R.string.dialog_network_timeOut from getJSONData; any other type, null included, leaves
		// the previous text.
		if(erroMsg instanceof String) {
			tv_error.setText((String)erroMsg);
		} else if(erroMsg instanceof Integer) {
			tv_error.setText((Integer) erroMsg);
		}
	}
	
	protected Button getTopBtn_left() {
		return ((Button) mView.findViewById(R.id.base_title_btn_left));
	}

	protected Button getTopBtn_right() {
		return ((Button) mView.findViewById(R.id.base_title_btn_right));
	}
	
	protected TextView getTopTextView_right() {
		return ((TextView) mView.findViewById(R.id.base_title_tv_right_submit));
	}

	/**
	 * Same String or resource-id dispatch as visibleNetworkView; other types leave the label
	 * unchanged.
	 */
	protected void setLeftBtn_name(Object btnName) {
		Button btn_left = getTopBtn_left();
		if(btnName instanceof String) {
			btn_left.setText((String) btnName);
		} else if(btnName instanceof Integer) {
			btn_left.setText((Integer) btnName);
		}
	}

	protected void setRightBtn_name(Object btnName) {
		Button btn_right = getTopBtn_right();
		if(btnName instanceof String) {
			btn_right.setText((String) btnName);
		} else if(btnName instanceof Integer) {
			btn_right.setText((Integer) btnName );
		}
	}

	protected void setBaseTitle(Object title) {
		// Ignored when called before onCreateView, while tv_title is still null.
		if(tv_title != null) {
			if(title instanceof String) {
				tv_title.setText((String) title);
			} else if(title instanceof Integer) {
				tv_title.setText((Integer) title);
			}
		}
	}

	/** 显示正在加载的对话框 */
	public Dialog showLoadingDialog() {
		// The builder's content is replaced by the progress layout; touches outside do not cancel
		// the dialog, and the caller owns the returned dialog and must dismiss it.
		Dialog mDialog = new AlertDialog.Builder(mActivity).create();
		// 显示_此行代码需放至在_setContentView()前面
		mDialog.show();
		mDialog.setContentView(R.layout.public_loading_progress);
		mDialog.setCanceledOnTouchOutside(false);
		return mDialog;
	}
	
	/** 
	 * 显示加载中自定义提示语句
	 * @param msg 提示语句
	 * @return
	 */
	public Dialog showLoadingDialog(String msg) {
		Dialog mDialog = new AlertDialog.Builder(mActivity).create();
		mDialog.setCanceledOnTouchOutside(false);
		// 显示_此行代码需放至在_setContentView()前面
		mDialog.show();
		// This local mView shadows the field and holds the dialog's own layout, so the fragment
		// root is untouched.
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.public_loading_progress, null);
		TextView tv_content = (TextView) mView.findViewById(R.id.public_loading_tv);
		tv_content.setText(msg);
		mDialog.setContentView(mView);
		return mDialog;
	}
	
	/**
	 * 注册网络监听
	 */
	private void registerNetworkBroadcast() {
		// Drops any earlier observer so a second onCreateView on the same instance does not leave
		// two observers registered.
		if (netChangeObserver != null) {
			NetworkStateReceiver.removeRegisterObserver(netChangeObserver);
		}
		// The anonymous observer keeps a reference to this fragment until onDestroy removes it.
		netChangeObserver = new NetChangeObserver() {
			public void onConnect(NetWorkUtil.netType type) {
				super.onConnect(type);
				onNetWorkConnect(type);
			}

			public void onDisConnect() {
				super.onDisConnect();
				onNetWorkDisConnect();
			}
		};
		NetworkStateReceiver.registerObserver(netChangeObserver);
	}

	/** 网络未连接时，调用设置方法 */
	protected void onNetWorkDisConnect() {
	}

	/** 网络连接改变时，调用设置方法 */
	protected void onNetWorkConnect(NetWorkUtil.netType type) {
	}

	public void ToastLongMessage(String msg) {
		new CustomToast(mActivity, msg).show(Toast.LENGTH_LONG);
	}
	
	public void ToastLongMessage(int msg) {
		// The int overloads resolve a string resource through getString before building the
		// CustomToast.
		String text = mActivity.getString(msg);
		new CustomToast(mActivity, text).show(Toast.LENGTH_LONG);
	}

	public void ToastShortMessage(String msg) {
		new CustomToast(mActivity, msg).show(Toast.LENGTH_SHORT);
	}
	
	public void ToastShortMessage(int msg) {
		String text = mActivity.getString(msg);
		new CustomToast(mActivity, text).show(Toast.LENGTH_SHORT);
	}

	/**
	 * time goes straight to CustomToast.show, for example Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public void ToastMessage(String msg, int time) {
		CustomToast toast = new CustomToast(mActivity, msg);
		toast.show(time);
	}

	/**
	 * 跳转到指定界面
	 * 
	 * @param cla
	 *            要跳转的界面
	 */
	public void setIntentClass(Class<?> cla) {
		Intent intent = new Intent();
		intent.setClass(this.mActivity, cla);
		startActivity(intent);
		// Every launch helper applies the same slide-in-from-right animation pair right after
		// starting the activity.
		mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 跳转到指定界面并携带Object对象参数
	 * 
	 * @param cla
	 *            要跳转的界面
	 * @param obj
	 *            传递的对象
	 */
	public void setIntentClass(Class<?> cla, Object obj) {
		Intent intent = new Intent();
		intent.setClass(this.mActivity, cla);
		// Stored under the key "intentTag", which getIntentValue() reads back; a non-Serializable
		// obj throws ClassCastException here, while null passes the cast.
		intent.putExtra("intentTag", (Serializable) obj);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 跳转界面
	 * 
	 * @param intent
	 */
	public void setIntentClass(Intent intent) {
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void startActivityForResult(Class<?> cla, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this.mActivity, cla);
		// Goes through Fragment.startActivityForResult, so the result comes back to this
		// fragment's onActivityResult.
		startActivityForResult(intent, requestCode);
		mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void startActivityForResult(Class<?> cla, Object obj, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this.mActivity, cla);
		intent.putExtra("intentTag", (Serializable) obj);
		startActivityForResult(intent, requestCode);
		mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 结束当前Activity
	 */
	public void finish() {
		// Finishes the whole host activity, not only this fragment, and plays the dialog_right
		// exit animations.
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.dialog_right_in, R.anim.dialog_right_out);
	}

	/**
	 * 获取传递过来的Boolean值
	 * 
	 * @param tag
	 * @return
	 */
	public boolean getIntentValue(String tag) {
		// Reads the host activity's intent; a missing extra yields false.
		boolean obj = mActivity.getIntent().getBooleanExtra(tag, false);
		return obj;
	}

	/**
	 * 获取传递过来的String值
	 * 
	 * @param tag
	 * @return
	 */
	public String getIntentStringValue(String tag) {
		// Returns null when the host intent has no extra under tag.
		String obj = mActivity.getIntent().getStringExtra(tag);
		return obj;
	}

	/**
	 * 获取传递过来的Object对象
	 * 
	 * @return
	 */
	public Object getIntentValue() {
		// Counterpart of the Object overloads of setIntentClass and startActivityForResult;
		// returns null when nothing was passed.
		Serializable obj = mActivity.getIntent()
				.getSerializableExtra("intentTag");
		return obj;
	}

	/**
	 * 网络异常时，弹出消息对话框
	 * 
	 * @param message
	 */
	public void showMessageDialog(String message) {
		if (dialog != null) {
			dismissDialog();
		}

		try {
			// Building and showing happen inside the try, so any exception is printed and
			// swallowed and no dialog appears.
			dialog = new DialogConfirm(mActivity, message, false);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					// Confirming finishes the host activity first, so clickYesWhenExcept runs
					// while the activity is already finishing.
					finish();
					clickYesWhenExcept();
				}
			});
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the field so the next message or timeout dialog is built fresh.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * 访问网络超时时调用该方法
	 */
	public void showTimeOutDialog() {
		if (dialog != null) {
			dismissDialog();
		}

		try {
			// Same flow as showMessageDialog with the fixed timeout text; confirming finishes the
			// activity and then calls clickYesWhenTimeOutExcept.
			dialog = new DialogConfirm(
					mActivity,
					getResources().getString(
							R.string.dialog_network_timeOut),false);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					finish();
					clickYesWhenTimeOutExcept();
				}
			});
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 点击异常对话框中的确认按钮时调用该方法
	 */
	protected void clickYesWhenExcept(){
		
	}
	
	/**
	 * 点击请求超时对话框中的确认按钮时调用该方法
	 */
	protected void clickYesWhenTimeOutExcept(){
		
	}
	
	/**
	 * 获取没有数据时的 无数据提示 TextView 控件
	 * @return
	 */
	protected TextView getEmptyTextView() {
		// Builds a new centred 18sp label on each call; the caller must add it to a layout itself.
		TextView tv = new TextView(mActivity);
		tv.setText(R.string.text_content_empty);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(param);
		return tv;
	}
	
	/**
	 * HTTP 网络请求
	 * @param uri 		URL地址
	 * @param visible	是否显示正在加载对话框
	 * @param params	请求参数
	 * @param onLoadingData	数据成功返回后调用的虚方法
	 * @param dialogMsg 显示对话框中的文字提示语句
	 */
	protected void getJSONData(String uri,final boolean visible,RequestParams params,final BaseActivity.OnLoadingDataSuccess onLoadingData, final String dialogMsg) {
		// With no network only a toast is shown and nothing is sent; unlike the other two request
		// methods, this one does not call onNetworkFailure here or on failure.
		if(!NetWorkUtil.isNetworkAvailable(mActivity)) {
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// Always sends a POST; the response handler's callbacks drive the loading dialog and the
		// result.
		client.post(uri, params, new AsyncHttpResponseHandler(){
			
			public void onStart() {
				super.onStart();
				if(visible){
					// A null or empty dialogMsg falls back to the text_loading string.
					if(dialogMsg == null || "".equals(dialogMsg))
						loadDialog = showLoadingDialog(getString(R.string.text_loading));
					else 
						loadDialog = showLoadingDialog(dialogMsg);
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				// Dismisses only a dialog that is still showing; with visible false, loadDialog
				// may still point at an older request's dialog.
				if (loadDialog !=null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				// A null body calls nothing, so the caller gets no callback at all.
				if (content != null) {
					onLoadingData.onSuccess(content);
				} 
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (loadDialog !=null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// A null content is treated as a timeout and opens the modal dialog that finishes
				// the activity on confirm; any other failure only shows a short toast.
				if(content == null){
					showMessageDialog(mActivity.getString(R.string.dialog_network_timeOut));
				} else {
					ToastShortMessage(R.string.dialog_network_message);
				}
			}
		});
	}
	
	/**
	 * HTTP 网络请求
	 * @param uri 		URL地址
	 * @param visible	是否显示正在加载对话框
	 * @param params	请求参数
	 * @param onLoadingData	数据成功返回后调用的虚方法
	 */
	protected void getJSONData(String uri,final boolean visible,RequestParams params,final BaseActivity.OnLoadingDataSuccess onLoadingData) {
		// Overlay variant: instead of a dialog it switches the base layout's overlays, and it
		// calls onNetworkFailure both when offline and when the request fails.
		if(!NetWorkUtil.isNetworkAvailable(mActivity)) {
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			onNetworkFailure();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(uri, params, new AsyncHttpResponseHandler(){
			
			public void onStart() {
				super.onStart();
				if(visible){
					// With visible false nothing changes at start, but success still calls
					// visibleContentView and failure still shows the network overlay.
					visibleLoadingView();
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				visibleContentView();
				
				if (content != null) {
					onLoadingData.onSuccess(content);
				} 
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(content == null){
					// The overlay text is the timeout string when content is null and the generic
					// network message otherwise; its refresh button leads to networkRefreshData
					// through onClick.
					visibleNetworkView(R.string.dialog_network_timeOut);
				} else {
					visibleNetworkView(R.string.dialog_network_message);
				}
				onNetworkFailure();
			}
		});
	}
	
	/**
	 * 请求网络失败后调用该虚方法
	 */
	protected void onNetworkFailure() {
	}
	
	/**
	 * 提交数据到服务器，在调用该方法
	 * @param uri 	请求URL地址
	 * @param visible	是否显示加载中对话框
	 * @param params	请求参数
	 * @param onLoadingData	数据成功返回后调用得虚方法
	 */
	protected void submitData(String uri, String dialogMsg, final boolean visible, RequestParams params, final BaseActivity.OnLoadingDataSuccess onLoadingData) {
		// Same dialog flow as the first getJSONData, except that it calls onNetworkFailure both
		// when offline and on failure.
		if(!NetWorkUtil.isNetworkAvailable(mActivity)) {
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			onNetworkFailure();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(uri, params, new AsyncHttpResponseHandler(){
			
			public void onStart() {
				super.onStart();
				if(visible){
					// Falls back to the text_submit_msg string instead of text_loading.
					if(dialogMsg == null || "".equals(dialogMsg))
						loadDialog = showLoadingDialog(getString(R.string.text_submit_msg));
					else 
						loadDialog = showLoadingDialog(dialogMsg);
				}
			};
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				if (loadDialog !=null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				if (content != null) {
					onLoadingData.onSuccess(content);
				} 
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (loadDialog !=null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				if(content == null){
					showMessageDialog(mActivity.getString(R.string.dialog_network_timeOut));
				} else {
					ToastShortMessage(R.string.dialog_network_message);
				}
				onNetworkFailure();
			}
		});
	}
	
	
	/**
	 * 服务器返回值解析
	 * @param responseCode 服务器返回值
	 */
	protected String respondCodeMsg(String responseCode, String responseMsg) {
		// Codes are compared as exact strings: "101" yields the user-not-found message, a null
		// code yields "", and an unlisted code such as "999" returns the caller's responseMsg
		// unchanged.
		if (responseCode == null) {
			responseMsg = "";
		} else if ("1".equals(responseCode)) {
			responseMsg ="成功";
		} else if ("101".equals(responseCode)) {
			responseMsg = "用户不存在";
		} else if ("102".equals(responseCode)) {
			responseMsg = "图片格式非法";
		} else if ("103".equals(responseCode)) {
			responseMsg = "超过限定字数";
		} else if ("104".equals(responseCode)) {
			responseMsg = "超过限定图片(最多九张)";
		} else if ("105".equals(responseCode)) {
			responseMsg = "动态不存在";
		} else if ("106".equals(responseCode)) {
			responseMsg = "动态拒绝评论";
		} else if ("108".equals(responseCode)) {
			responseMsg = "评论超过限定数字";
		} else if ("109".equals(responseCode)) {
			responseMsg = "动态不存在";
		} else if ("110".equals(responseCode)) {
			responseMsg = "不存在的评论";
		}
		return responseMsg;
	}
	
	@Override
	public void onClick(View v) {
		// btnOnClick runs first with false and so resets left; the left button finishes the
		// activity only if a subclass override calls super.btnOnClick(view, true).
		btnOnClick(v,false);
		
		int btnId = v.getId();
		if(R.id.base_title_btn_left == btnId) {
			if(left) {
				finish();
			}
		} else if(R.id.view_empty_btn_refresh == btnId) {
			emptyRefreshData();
		} else if(R.id.view_network_error_btn_refesh == btnId) {
			networkRefreshData();
		}
	}
	
	/**
	 * 监听界面按钮事件，
	 * @param view
	 * @param leftBtn	true: 顶部左边按钮
	 */
	protected void btnOnClick(View view, boolean leftBtn) {
		// Only writer of left, so a subclass override that skips super leaves left at its last
		// value.
		left = leftBtn;
	}
	
	/**
	 * 监听加载刷新按钮事件
	 */
	protected void emptyRefreshData() {}

	/**
	 * Called from the network-error overlay's refresh button; empty by default.
	 */
	protected void networkRefreshData() {}
	
	/**
	 * Called once per onCreateView with the content container, after the title and click listeners
	 * are set up.
	 */
	protected abstract void baseOnCreateView(LinearLayout linearLayout);
	
	/**
	 * 程序退出
	 */
	protected void quitProgram() {
		// This local dialog is not stored in the field, so dismissDialog never touches it;
		// setCancelable(false) makes the user confirm.
		DialogConfirm dialog = new DialogConfirm(mActivity,getString(R.string.program_login_token_lose),false);
		dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				// Order on confirm: broadcast FINISH_MY_VIEW, run AppExit, then open
				// WXEntryActivity with the slide animation.
				mActivity.sendBroadcast(new Intent(Constants.FINISH_MY_VIEW));
				ApplicationVar.getApplication().getAppManager().AppExit(mActivity,true);
				setIntentClass(WXEntryActivity.class);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Removed only here and not in onDestroyView, so the observer's hooks can still fire
		// between view teardown and destruction.
		if (netChangeObserver != null) {
			NetworkStateReceiver.removeRegisterObserver(netChangeObserver);
		}
	}

}

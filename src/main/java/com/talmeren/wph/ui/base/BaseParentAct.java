/*
 * Gives plain activities shared helpers: loading and confirm dialogs, custom toasts,
 * slide-animated navigation that can carry one Serializable extra under the key intentTag, readers
 * for intent extras, and parsing of a responseCode from a JSON reply, with fixed texts for some
 * codes. Network callbacks reach subclasses through onNetWorkConnect and onNetWorkDisConnect, but
 * only after they call registerNetworkBroadcast. Only one confirm dialog is tracked at a time, and
 * opening another dismisses the previous one. finish is overridden to add an exit animation, and
 * defaultFinish finishes without it.
 */
package com.talmeren.wph.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeren.wph.R;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.network.NetChangeObserver;
import com.talmeren.wph.network.NetWorkUtil;
import com.talmeren.wph.network.NetworkStateReceiver;
import com.talmeren.wph.utils.ApplicationVar;
import com.talmeren.wph.view.CustomToast;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Package com.talmeren.wph.ui.base
 * @Description: 一般Activity抽取共用方法的基类
 */
public class BaseParentAct extends FragmentActivity {

	/**
	 * 网络改观察者
	 */
	protected NetChangeObserver netChangeObserver;
	/**
	 * The confirm dialog currently tracked. showMessageDialog and showTimeOutDialog set it, and
	 * only dismissDialog clears it.
	 */
	private DialogConfirm dialog = null;
	
	/**
	 * 获取ApplicationVar
	 */
	protected ApplicationVar getApplicationVar(){
		return ApplicationVar.getApplication();
	}
	
	/**
	 * 加载等待框
	 */
	protected Dialog showShopLoadingDialog(){
		Dialog mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		//在show之后设置内容
		mDialog.setContentView(R.layout.public_shop_loading_progress);
		mDialog.setCanceledOnTouchOutside(false);	//点击dialog以外，不消失
		// The caller owns the returned dialog and must dismiss it when loading ends.
		return mDialog;
	}
	
	/**
	 * 加载等待框
	 */
	protected Dialog showLoadingDialog(){
		Dialog mDialog = new AlertDialog.Builder(this).create();
		mDialog.show();
		//在show之后设置内容
		mDialog.setContentView(R.layout.public_loading_progress);
		mDialog.setCanceledOnTouchOutside(false);	//点击dialog以外，不消失
		return mDialog;
	}
	
	/**
	 * 加载等待框
	 */
	protected Dialog showLoadingDialog(String msg){
		Dialog mDialog = new AlertDialog.Builder(this).create();
		mDialog.setCanceledOnTouchOutside(false);	//点击dialog以外，不消失
		// Shown before setContentView so the inflated view replaces the content AlertDialog
		// creates on first show.
		mDialog.show();
		
		View mView = LayoutInflater.from(this).inflate(R.layout.public_loading_progress, null);
		TextView tv_content = (TextView) mView.findViewById(R.id.public_loading_tv);
		tv_content.setText(msg);
		//在show之后设置内容
		mDialog.setContentView(mView);
		return mDialog;
	}
	
	/**
	 * 网络广播_注册
	 */
	protected void registerNetworkBroadcast() {
		// Subclass hooks run after the base NetChangeObserver handling in each callback.
		netChangeObserver = new NetChangeObserver() {
			@Override
			public void onConnect(NetWorkUtil.netType type) {
				super.onConnect(type);
				onNetWorkConnect(type);
			}
			@Override
			public void onDisConnect() {
				super.onDisConnect();
				onNetWorkDisConnect();
			}
		};
		NetworkStateReceiver.registerObserver(netChangeObserver);
	}
	
	/**
	 * 网络广播_onDisConnect
	 */
	protected void onNetWorkDisConnect() {}
	
	/**
	 * 网络广播_onConnect
	 * @param type
	 */
	protected void onNetWorkConnect(NetWorkUtil.netType type) {}
	
	/**
	 * 长时提示窗
	 * @param msg
	 */
	protected void ToastLongMessage(Object msg){
		// An Integer is resolved as a string resource id. Any other type shows nothing.
		if(msg instanceof String){
			CustomToast toast = new CustomToast(this,((String)msg));
			toast.show(Toast.LENGTH_LONG);
		} else if(msg instanceof Integer){
			CustomToast toast = new CustomToast(this,getString((Integer)msg));
			toast.show(Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * 短时提示窗
	 * @param msg	显示内容
	 */
	protected void ToastShortMessage(Object msg){
		if(msg instanceof String){
			CustomToast toast = new CustomToast(this,((String)msg));
			toast.show(Toast.LENGTH_SHORT);
		} else if(msg instanceof Integer){
			CustomToast toast = new CustomToast(this,getString((Integer)msg));
			toast.show(Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 通用跳转页面
	 */
	protected void setIntentClass(Class<?> cla) {
		Intent intent = new Intent();
		intent.setClass(this, cla);
		startActivity(intent);
		//横向滑动进入页面效果
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 通用跳转页面 传值
	 */
	protected void setIntentClass(Class<?> cla, Object value) {
		Intent intent = new Intent();
		intent.setClass(this, cla);
		// value must be Serializable or null; any other type throws ClassCastException here,
		// before the activity starts. getIntentValue() reads it back.
		intent.putExtra("intentTag", (Serializable)value);
		startActivity(intent);
		//横向滑动进入页面效果
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 通用Act跳转
	 * @param calss
	 * @param requestCode
	 */
	protected void startActivityForResult(Class<?> calss, int requestCode){
		Intent intent = new Intent();
		intent.setClass(this, calss);
		// Despite the matching name, this resolves to the platform startActivityForResult(Intent,
		// int), and the animation call must follow it directly.
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 通用Act跳转传值
	 * @param calss
	 * @param value
	 * @param requestCode
	 */
	protected void startActivityForResult(Class<?> calss,Object value ,int requestCode){
		Intent intent = new Intent();
		intent.setClass(this, calss);
		// The same Serializable rule applies here as in the value-carrying setIntentClass.
		intent.putExtra("intentTag", (Serializable)value);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	public void finish() {
		// overridePendingTransition only takes effect when it follows the finish call, which is
		// why the order is fixed.
		defaultFinish();
		//退出页面动画
		overridePendingTransition(R.anim.dialog_right_in, R.anim.dialog_right_out);
	}
	
	/**
	 * Finishes with the system's default animation, skipping the exit animation added by finish.
	 */
	public void defaultFinish(){
		super.finish();
	}

	
	/**
	 * 接收boolean型参数，默认值为false
	 * @param tag	定义好的字段
	 * @return
	 */
	protected boolean getIntentValue(String tag){
		// Returns false when the tag is absent.
		boolean value = getIntent().getBooleanExtra(tag, false);
		return value;
	}
	
	/**
	 * 获取指定字段的String传值
	 * @param tag
	 * @return
	 */
	protected String getIntentStringValue(String tag){
		// Returns null when the tag is absent.
		String value = getIntent().getStringExtra(tag);
		return value;
	}
	
	/**
	 * 获取默认传值的内容，外部需要做类型转换。建议使用此方法。
	 * 值为intentTag
	 * @return
	 */
	protected Object getIntentValue(){
		// Reads the intentTag extra written by the value-carrying navigation overloads, and
		// returns null if there is none.
		Object value = getIntent().getSerializableExtra("intentTag");
		return value;
	}
	
	/**
	 * 显示提示对话框
	 * @param message
	 */
	protected void showMessageDialog(String message) {
		// A tracked dialog is dismissed first so that only one is referenced.
		if(dialog != null){
			dismissDialog();
		}
		// Exceptions from building or showing are printed and not rethrown, and the field may
		// already hold the new dialog by then.
		try {
			dialog = new DialogConfirm(this, message,false);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Dismissed through the interface, so the field keeps its reference until the
					// next dismissDialog.
					dialogInterface.dismiss();
					clickYesWhenExcept();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private void dismissDialog(){
        if(dialog != null){
                dialog.dismiss();
                dialog = null;
        }
	}
    
    protected void showTimeOutDialog(){
		if(dialog != null){
			dismissDialog();
		}
		try {
			// Same flow as showMessageDialog, but with the timeout text from resources and the
			// timeout hook.
			dialog = new DialogConfirm(this, getResources().getString(R.string.dialog_network_timeOut),false);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					clickYesWhenTimeOutExcept();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
   }
    
    /**
     * Empty hook, run after the message dialog's OK button dismisses it.
     */
    protected void clickYesWhenExcept(){
		
    }
    
    /**
     * Empty hook, run after the timeout dialog's OK button dismisses it.
     */
    protected void clickYesWhenTimeOutExcept(){
		
    }
    
    /**
     * 列表为空时显示的文本
     * @return
     */
	protected TextView getEmptyTextView(){
		TextView tv_empty = new TextView(this);
		tv_empty.setText(R.string.text_content_empty);
		// setTextSize(float) is in sp units.
		tv_empty.setTextSize(18);
		tv_empty.setGravity(Gravity.CENTER);
		// Full width and wrapped height as LinearLayout params; the caller attaches the view.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_empty.setLayoutParams(param);
		return tv_empty;
	}
	
	/**
	 * 公共方法
	 * 得到响应码代表含义
	 * @param code
	 * @return
	 */
	protected String respondCodeMsg(String code,String meg){
		// A null code gives an empty string. A known code replaces meg with its fixed text, and
		// 105 and 109 share one. Any other code returns meg unchanged, so ("999", "x") gives "x".
		if(code == null){
			meg = "";
		} else if("1".equals(code)){
			meg = "成功";
		} else if("101".equals(code)){
			meg = "用户不存在";
		} else if("102".equals(code)){
			meg = "图片格式非法";
		} else if("103".equals(code)){
			meg = "超过限定字数";
		} else if("104".equals(code)){
			meg = "超过限定图片(最多九张)";
		} else if("105".equals(code)||"109".equals(code)){
			meg = "动态不存在";
		} else if("106".equals(code)){
			meg = "动态拒绝评论";
		} else if("108".equals(code)){
			meg = "评论超过限定数字";
		} else if("110".equals(code)){
			meg = "不存在的评论";
		}
		return meg;
	}
	
	/**
	 * 公共方法
	 * @param result
	 * @return
	 * @throws JSONException 
	 */
	protected String resolveSubmitData(String result) throws JSONException{
		String resultMessage = null;
		// Throws JSONException if result is not a JSON object or lacks responseCode; a numeric
		// value comes back as its string form.
		JSONObject object = new JSONObject(result);
		resultMessage = object.getString("responseCode");
		return resultMessage;
	}

	/**
	 * 退出应用
	 * @param back
	 */
	protected void exitApp(Boolean back){
		// Delegates to the application object and passes back through unchanged.
		getApplicationVar().exitApp(back);
	}
}

/*
 * Hosts child activities inside a container view and offers shared helpers for navigation with
 * slide animations, toasts and an exit confirmation. A Serializable payload is passed to the next
 * screen under the "intentTag" extra, and getIntentValue reads it back. Subclasses supply
 * initMenuBtns, which runs in onCreate, and getContainer, which setContainerView fetches once and
 * caches. setContainerView swaps whatever page the container holds for the decor view of the named
 * child activity, started through the LocalActivityManager. A receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.talmeren.wph.ui.base;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talmeren.wph.R;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.view.CustomToast;

import java.io.Serializable;

public abstract class AbstractActGroup extends ActivityGroup{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMenuBtns();
		updataReceiver = new UpdataMainReceiver();
		IntentFilter filter = new IntentFilter();
		registerReceiver(updataReceiver, filter );
	}
	
	private LocalActivityManager localActivityManager;
	private ViewGroup container;
	/**
	 * obj must implement Serializable, or the cast throws ClassCastException; null skips the
	 * extra. getContainer must return a non-null view by the first call, because the cached value
	 * is reused afterwards.
	 */
	protected void setContainerView(String activityName,Class<?> activityClassTye,Object obj){
		if(localActivityManager == null){localActivityManager = getLocalActivityManager();}
		if(container == null){container = getContainer();}
		Intent intent = new Intent(this, activityClassTye);
		if(obj != null){
			intent.putExtra("intentTag",(Serializable) obj);
		}
		// Clearing before adding keeps exactly one child page in the container at a time.
		container.removeAllViews();
	    getLocalActivityManager().startActivity(activityName,intent);
	    // The page fills the container in both width and height.
	    container.addView(localActivityManager.getActivity(activityName).getWindow().getDecorView(),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
	}
	protected abstract void initMenuBtns();
	protected abstract ViewGroup getContainer();
	
	/**
	 * A null obj passes the cast and is stored as a null extra, so getIntentValue returns null on
	 * the other side.
	 */
	protected void setIntentClass(Class<?> cla ,Object obj){
		Intent intent = new Intent();
		intent.setClass(this, cla);
		intent.putExtra("intentTag", (Serializable) obj);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	protected void setIntentClass(Class<?> cla){
		Intent intent = new Intent();
		intent.setClass(this, cla);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	/** 跳转到下一个activity，并传递requestCode**/
	public void startActivityForResult(Class<?> cla,int requestCode){
		// Opens cla with the same right-to-left slide, and the result comes back through
		// onActivityResult with this requestCode.
		Intent intent = new Intent();
		intent.setClass(this, cla);
		startActivityForResult(intent,requestCode);
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	@Override
	public void finish() {
		super.finish();
		// The animation is set after super.finish so that it applies to this closing transition.
		overridePendingTransition(R.anim.dialog_right_in, R.anim.dialog_right_out);
	}
	
	protected Object getIntentValue(){
		// Returns null when the starting intent carried no "intentTag" extra.
		Serializable obj =  getIntent().getSerializableExtra("intentTag");
		return obj;
	}
	
	protected void ToastShortMessage(String msg){
		new CustomToast(this,msg).show(Toast.LENGTH_SHORT);
	}

	protected void ToastShortMessage(int msg){
		String text = getString(msg);
		new CustomToast(this,text).show(Toast.LENGTH_SHORT);
	}
	
	/**
	 * Any exception while building or showing the dialog is printed and swallowed, so the group
	 * stays open.
	 */
	protected void exitSoftwareDialog(){
		try {
			String msg = getString(R.string.app_name);
			DialogConfirm dialog = new DialogConfirm(this, "您确定要退出"+msg+"?", true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// FINISH_MY_VIEW is broadcast before finish() so that other listening screens
					// can close along with this group.
					sendBroadcast(new Intent(Constants.FINISH_MY_VIEW));
					finish();
				}
			});
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updataReceiver != null)
			unregisterReceiver(updataReceiver);
	}
	
	private UpdataMainReceiver updataReceiver;
	private class UpdataMainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
	}
}

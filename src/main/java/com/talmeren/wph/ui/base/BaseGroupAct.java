/*
 * Hosts a three-tab screen: a ViewPager whose pages are fragments from subclass factory methods,
 * kept in step with a row of radio buttons under a title bar. onCreate fixes the order of set-up:
 * the layout is set, frontInitOnCreate runs, the widgets, pager and adapter are built, a network
 * observer is registered, initOnCreate runs, and the activity is added to the application's
 * manager. Radio clicks move the pager, and page changes check the matching radio, so either side
 * can drive the selection. Back must be pressed twice within three seconds to broadcast a finish
 * action and close, and onDestroy unregisters the observer.
 */
package com.talmeren.wph.ui.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeren.wph.R;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.network.NetChangeObserver;
import com.talmeren.wph.network.NetWorkUtil;
import com.talmeren.wph.network.NetworkStateReceiver;
import com.talmeren.wph.utils.ApplicationVar;
import com.talmeren.wph.view.CustomToast;

/**
 * 
 * @Package com.talmeren.wph.ui.base
 * @Description: 包含fragmentPager的Act抽取基类
 */
@SuppressWarnings("deprecation")
public abstract class BaseGroupAct extends FragmentActivity implements View.OnClickListener {

	//tab个数
	protected int TAB_COUNT = 3; 
	
	//pager缓存上限
	protected int PAGELIMIT = 2;
	/**
	 * Page indices shared by the adapter, the page-change listener and the click handler; they
	 * must match pager positions 0 to 2.
	 */
	protected static final int TAB_ONE = 0;
	protected static final int TAB_TWO = 1;
	protected static final int TAB_THREE = 2;
	
	private RadioButton radio_one,radio_two,radio_three;	//底部radio
	
	private ImageView iv_two;							//第二个tab对应的imageView
	
	private ViewPager mViewPager;
	
	private TextView tv_name;							//顶部——tv_name
	
	private long firstTime;    							//再次摁返回按钮退出程序
	
	private Boolean ifExit = false;						//true退出应用
	
	private NetChangeObserver netChangeObserver;		//网络广播
	
	/**
	 * Runs after setContentView but before initWidget. A subclass can change TAB_COUNT or
	 * PAGELIMIT here, but setters such as setTitleName cannot be used yet because their views are
	 * looked up afterwards.
	 */
	protected abstract void frontInitOnCreate();		//初始化方法执行在每一个子类的initOnCreate()的方法之前
	
	/**
	 * Runs once the views, pager and network observer exist, so the title and radio setters work
	 * here.
	 */
	protected abstract void initOnCreate();				//初始化的方法定义实现类自己的逻辑
	
	/**
	 * Factories for the fragment at each position. FragmentPagerAdapter calls getItem, and through
	 * it these methods, only when the FragmentManager holds no fragment for that position.
	 */
	protected abstract Fragment oneRadionChangeListener();
	
	protected abstract Fragment twoRadionChangeListener();
	
	protected abstract Fragment threeRadionChangeListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main_group_act);
		frontInitOnCreate();
		initWidget();
		registerNetworkBroadcast();
		initOnCreate();
		getApplicationVar().getAppManager().addActivity(this);
	}
	
	private void initWidget() {
		tv_name = (TextView)findViewById(R.id.base_title_tv_name);
		radio_one = (RadioButton)findViewById(R.id.chat_main_group_act_radioBtn_one);
		radio_two = (RadioButton)findViewById(R.id.chat_main_group_act_radioBtn_two);
		iv_two = (ImageView)findViewById(R.id.chat_main_group_act_iv_two);
		radio_three = (RadioButton)findViewById(R.id.chat_main_group_act_radioBtn_three);
		mViewPager = (ViewPager)findViewById(R.id.chat_main_group_act_ViewPager);
		
		radio_one.setOnClickListener(this);
		radio_two.setOnClickListener(this);
		radio_three.setOnClickListener(this);
		
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(TAB_ONE);
		// PAGELIMIT is read only here. With the default 2 and the first page selected, pages 1 and
		// 2 are also created at once and all three are kept alive.
		mViewPager.setOffscreenPageLimit(PAGELIMIT);
		mViewPager.setOnPageChangeListener(getOnPageChangeListener());
	}
	
	/**
	 * 获取ApplicationVar
	 */
	protected ApplicationVar getApplicationVar(){
		return ApplicationVar.getApplication();
	}
	
	/**
	 * 设置顶部标题
	 * @param name
	 */
	protected void setTitleName(String name){
		tv_name.setText(name);
	}
	
	/**
	 * 设置第一个tab的Button
	 * @param one
	 */
	protected void setOneRadioButton(String one){
		radio_one.setText(one);
	}
	
	/**
	 * 设置第二个tab的Button
	 * @param two
	 */
	protected void setTwoRadioButton(String two){
		radio_two.setText(two);
	}
	
	/**
	 * 显示并设置第三个tab的Button
	 * @param three
	 */
	protected void setThreeRadioButton(String three){
		// The third tab is shown only through this setter, and iv_two is made visible along with
		// it.
		iv_two.setVisibility(View.VISIBLE);
		radio_three.setVisibility(View.VISIBLE);
		radio_three.setText(three);
	}
	
	/**
	 * 获取右侧_添加ImageView
	 * @return
	 */
	protected ImageView getRightAddImageView(){
		// Looked up on every call rather than cached in a field.
		return ((ImageView)findViewById(R.id.chat_main_group_act_iv_add));
	}
	
	/**
	 * ViewPager Page改变监听器
	 * @return
	 */
	private ViewPager.OnPageChangeListener getOnPageChangeListener(){
		return new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int id) {
				// Keeps the radio row in step with swipes. setChecked does not fire the radio's
				// click listener, so this never loops back into setCurrentItem.
				switch (id) {
				case TAB_ONE:
					radio_one.setChecked(true);
					break;
				case TAB_TWO:
					radio_two.setChecked(true);
					break;
				case TAB_THREE:
					radio_three.setChecked(true);
					break;
				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		};
	}

	@Override
	public void onClick(View v) {
		// The subclass hook runs first, before the pager moves, for every view using this
		// listener.
		btnOnClick(v);
		switch (v.getId()) {
		case R.id.chat_main_group_act_radioBtn_one:
			mViewPager.setCurrentItem(TAB_ONE);
			break;
		case R.id.chat_main_group_act_radioBtn_two:
			mViewPager.setCurrentItem(TAB_TWO);
			break;
		case R.id.chat_main_group_act_radioBtn_three:
			mViewPager.setCurrentItem(TAB_THREE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 按钮事件——在该类中按钮先处理一些实现类不必要去操作的事件
	 * @param v
	 */
	protected void btnOnClick(View v){};
	
	
	public class FragmentAdapter extends FragmentPagerAdapter{

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int id) {
			Fragment fragment = null;
			switch (id) {
			case TAB_ONE:
				fragment = oneRadionChangeListener();
				break;
			case TAB_TWO:
				fragment = twoRadionChangeListener();
				break;
			case TAB_THREE:
				fragment = threeRadionChangeListener();
				break;
			default:
				break;
			}
			return fragment;
		}
		@Override
		public int getCount() {
			// Read on every call, so the page count follows TAB_COUNT, which defaults to 3, one
			// page per factory.
			return TAB_COUNT;
		}
	}
	
	/**
	 * 网络广播
	 */
	private void registerNetworkBroadcast() {
		// The observer only forwards to the base callbacks. It is kept in a field so onDestroy can
		// remove the same instance.
		netChangeObserver = new NetChangeObserver() {
			@Override
			public void onConnect(NetWorkUtil.netType type) {
				super.onConnect(type);
			}
			@Override
			public void onDisConnect() {
				super.onDisConnect();
			}
		};
		
		NetworkStateReceiver.registerObserver(netChangeObserver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// firstTime starts at 0, so the first Back always takes the else branch. For example,
			// a press at time T stores T and shows the hint; a second press at T+1200 ms is under
			// 3000 ms and exits; one at T+3500 ms only restarts the window.
			if (System.currentTimeMillis() - firstTime < 3000) {
				ifExit = true;
			} else {
				firstTime = System.currentTimeMillis();
				ifExit = false;
				ToastShortMessage(R.string.main_group_again_quit);
			}
			if(ifExit){
				// The broadcast with Constants.FINISH_MY_VIEW goes out before finish, so
				// components registered for that action can close too.
				Intent mIntent = new Intent(Constants.FINISH_MY_VIEW);
				sendBroadcast(mIntent);
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		// Back is always reported as handled, and other keys get the default result.
		return flag;
	}
	
	/**
	 * 短时提示窗
	 * @param msg	显示内容
	 */
	protected void ToastShortMessage(Object msg){
		// Values that are neither a String nor an Integer are ignored.
		if(msg instanceof String){
			CustomToast toast = new CustomToast(this,((String)msg));
			toast.show(Toast.LENGTH_SHORT);
		} else if(msg instanceof Integer){
			// An Integer is taken as a string resource id and resolved with getString.
			CustomToast toast = new CustomToast(this,getString((Integer)msg));
			toast.show(Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 长时提示窗
	 * @param msg
	 */
	protected void ToastLongMessage(Object msg){
		// Same type rule as the short variant, only with the long duration.
		if(msg instanceof String){
			CustomToast toast = new CustomToast(this,((String)msg));
			toast.show(Toast.LENGTH_LONG);
		} else if(msg instanceof Integer){
			CustomToast toast = new CustomToast(this,getString((Integer)msg));
			toast.show(Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * 加载等待框
	 */
	protected Dialog showLoadingDialog(String msg){
		Dialog mDialog = new AlertDialog.Builder(this).create();
		mDialog.setCanceledOnTouchOutside(false);	//点击dialog以外，不消失
		// Shown before setContentView so the inflated view replaces the content AlertDialog builds
		// on first show; a view set earlier would be overwritten.
		mDialog.show();
		
		View mView = LayoutInflater.from(this).inflate(R.layout.public_loading_progress, null);
		TextView tv_content = (TextView) mView.findViewById(R.id.public_loading_tv);
		tv_content.setText(msg);
		//在show之后设置内容
		mDialog.setContentView(mView);
		// The caller owns the returned dialog and must dismiss it, because touches outside do not
		// close it.
		return mDialog;
	}
	
	/**
	 * 通用跳转页面
	 */
	public void setIntentClass(Class<?> cla) {
		Intent intent = new Intent();
		intent.setClass(this, cla);
		// The slide animation call after this must come straight after startActivity to apply to
		// this switch.
		startActivity(intent);
		//横向滑动进入页面效果
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (netChangeObserver != null) {
			// Removes the same observer instance registered in onCreate. The null check covers a
			// destroy that happens before registration.
			NetworkStateReceiver.removeRegisterObserver(netChangeObserver);
		}
	}
}

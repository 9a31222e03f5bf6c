/*
 * Shows the profile tab: the avatar, the nickname and a menu whose rows open MyInfoAct, pages in
 * WebViewAct, or a toast. The settings button opens SetAct. Values are read from appvar when the
 * screen is created. A receiver registered in onCreate and unregistered in onDestroy reloads the
 * avatar on UPDATE_HEAD_VIEW and closes the screen on FINISH_MY_VIEW. Two back presses within
 * three seconds send FINISH_MY_VIEW and finish.
 */
package com.talmeren.wph.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.CommonAdapter;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.WebParams;
import com.talmeren.wph.ui.WebViewAct;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.view.MyListView;
import com.talmeren.wph.view.round.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在这里实现我的页面
 * 
 */
public class MyAct extends BaseActivity implements AdapterView.OnItemClickListener {
	private RoundedImageView iv_round;
	private AsynImageLoaderUtils mAsynImageLoaderUtils;
	/**
	 * Used both as the label of row 1 and as the title of the page that row opens, so the two
	 * always match.
	 */
	private String bkName;
	private HeadReceiver mHeadReceiver;
	/**
	 * Set on each back press: true only when the press is within 3000 ms of the recorded one.
	 */
	private Boolean ifExit;
	private long firstTime;// 记录第一次按返回键的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.my_act);
		setBaseTitle("我");
		visibleContentView();
		intiWidget();
		Button btn_right = getTopBtn_right();
		btn_right.setBackgroundResource(R.drawable.my_set_icon);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		mHeadReceiver = new HeadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.UPDATE_HEAD_VIEW);
		filter.addAction(Constants.FINISH_MY_VIEW);
		// The receiver stays registered until onDestroy, so avatar updates and finish requests are
		// handled while the screen is in the background too.
		registerReceiver(mHeadReceiver, filter);
	}

	/**
	 * 初始化控件
	 */
	private void intiWidget() {
		iv_round = (RoundedImageView) findViewById(R.id.my_act_iv_round);
		TextView tv_account = (TextView) findViewById(R.id.my_act_tv_account);
		TextView tv_jifen = (TextView) findViewById(R.id.my_act_tv_jifen);
		TextView tv_email = (TextView) findViewById(R.id.my_act_tv_email);
		tv_account.setText(appvar.GetValue(Constants.LOGIN_NC, ""));
		mAsynImageLoaderUtils = new AsynImageLoaderUtils(this, R.drawable.image_loading_icon);
		String headUri = appvar.GetValue(Constants.LOGIN_HEAD, "");
		// The league value defaults to 0; only a positive value adds the seventh row.
		int league = appvar.GetValue(Constants.KEY_LEAGUE, 0);
		bkName = appvar.GetValue(Constants.KEY_BAOKU_NAME, "我的宝库");
		mAsynImageLoaderUtils.showLoadImage(headUri, iv_round, R.drawable.personal_head_img);
		iv_round.setOnClickListener(this);
		MyListView myListView = (MyListView) findViewById(R.id.my_act_myListView);
		myListView.setOnItemClickListener(this);
		// The order of the rows must match the case numbers in onItemClick; for example, "分销管理" is
		// index 5 and "加盟商分成" index 6.
		ArrayList<String> listData = new ArrayList<String>();
		listData.add("我的信息");
		listData.add(bkName);
		listData.add("全部订单");
		listData.add("收货地址");
		listData.add("资金管理");
		listData.add("分销管理");
		if (league > 0) {
			listData.add("加盟商分成");
		}
		MyAdapter mMyAdapter = new MyAdapter(this, listData, R.layout.my_list_item);
		myListView.setAdapter(mMyAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is the row index from listData; case 6 is reachable only when the league
		// row was added.
		switch (position) {
		case 0:
			setIntentClass(MyInfoAct.class);
			break;
		case 1:
			setIntentClass(WebViewAct.class, new WebParams(bkName, UriConfig.myBKUri, false));
			break;
		case 2:
			setIntentClass(WebViewAct.class, new WebParams("全部订单", UriConfig.webAllDDUri, false));
			break;
		case 3:
			setIntentClass(WebViewAct.class, new WebParams("收货地址", UriConfig.webReceiveAddUri, false));
			break;
		case 4:
			setIntentClass(WebViewAct.class, new WebParams("资金管理", UriConfig.webManageUri, false));
			break;
		case 5:
			// The distribution-management row only shows a toast.
			ToastShortMessage("开发中");
			break;
		case 6:
			setIntentClass(WebViewAct.class, new WebParams("加盟商分成", UriConfig.webLeagueUri, false));
			break;
		default:
			break;
		}
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.base_title_btn_right:
			setIntentClass(SetAct.class);
			break;

		default:
			break;
		}
		// Runs after the switch for every click, including the settings button that already opened
		// SetAct.
		super.btnOnClick(v, leftBtn);
	}

	/**
	 * 连续两次按返回键退出应用
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For BACK the method returns true, consuming the key, so the default back handling never
		// closes the screen; only the double-press path finishes it.
		boolean flag = true;
		// 判断keyCode是不是BACK键代码
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 第二次按完BACK后执行此模块
			if (System.currentTimeMillis() - firstTime < 3000) {
				ifExit = true;
			} else { // 第一次按完BACK执行此模块
				firstTime = System.currentTimeMillis();
				ifExit = false;
				ToastShortMessage(R.string.main_group_again_quit);
			}
			// 真正退出 在第二次按完BACK执行此模块
			if (ifExit) {
				// The broadcast also reaches this activity's own HeadReceiver, which calls
				// defaultFinish, and any other receiver registered for FINISH_MY_VIEW.
				sendBroadcast(new Intent(Constants.FINISH_MY_VIEW));
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHeadReceiver!=null) {
			unregisterReceiver(mHeadReceiver);
		}
	}

	private class HeadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The avatar URI is read again from appvar, so the sender must save LOGIN_HEAD before
			// broadcasting UPDATE_HEAD_VIEW.
			if (Constants.UPDATE_HEAD_VIEW.equalsIgnoreCase(intent.getAction())) {
				String headUri = appvar.GetValue(Constants.LOGIN_HEAD, "");
				mAsynImageLoaderUtils.showLoadImage(headUri, iv_round, R.drawable.personal_head_img);
			} else if (Constants.FINISH_MY_VIEW.equals(intent.getAction())) {
				defaultFinish();
			}
		}
	}

	private class MyAdapter extends CommonAdapter<String> {

		public MyAdapter(Context context, List<String> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, String item, int position, ViewGroup parent) {
			LinearLayout linear = helper.getView(R.id.my_list_item_linear);
			TextView tv_name = helper.getView(R.id.my_list_item_tv_name);
			tv_name.setText(item);
			// Rows alternate backgrounds by index: row 0 is white, row 1 light gray, row 2 white
			// again.
			if (position % 2 == 0) {
				linear.setBackgroundResource(R.drawable.list_item_white_bg);
			} else {
				linear.setBackgroundResource(R.drawable.list_item_light_gray_bg);
			}
		}
	}
}

/*
 * Presents a settings list of four rows: update check, cache clearing (which only shows a toast),
 * password change and logout. Logout posts the token to the server, broadcasts FINISH_MY_VIEW,
 * clears remembered login values, exits the app's activities and opens WXEntryActivity.
 * SetReceiver is registered in onCreate and unregistered in onDestroy, and it finishes this screen
 * when that broadcast arrives, including the one this screen sends itself.
 */
package com.talmeren.wph.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.CommonAdapter;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.common.http.AsyncHttpClient;
import com.talmeren.wph.common.http.AsyncHttpResponseHandler;
import com.talmeren.wph.common.http.RequestParams;
import com.talmeren.wph.common.json.CommonJson;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.config.UriConfig;
import com.talmeren.wph.entitys.AppMain;
import com.talmeren.wph.entitys.my.DatumParams;
import com.talmeren.wph.network.NetWorkUtil;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.ui.landing.ModifyPasswordAct;
import com.talmeren.wph.utils.ApplicationVar;
import com.talmeren.wph.utils.UpdateApp;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.view.CustomListView;
import com.talmeren.wph.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @ClassName: SetAct
 * @Description: 设置界面
 */
public class SetAct extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private DatumAdapter mMyAdapter;
	
	private ArrayList<DatumParams> listData;

	/**
	 * Created only when an update check starts and null until then, which onStop checks before
	 * stopping it.
	 */
	private UpdateApp mUpdateApp;
	
	private SetReceiver mSetReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.ActionSheetStyleIOS7);
		setContentLayout(R.layout.public_custom_listview);
		setBaseTitle("设置");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		visibleContentView();
		initWidget();
		
		mSetReceiver = new SetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.FINISH_MY_VIEW);
		// This registration must be matched by the unregisterReceiver call in onDestroy.
		registerReceiver(mSetReceiver, filter);
	}

	/**
	 *<p>Title: initWidget</p>
	 *@Description: 初始化控件
	 */
	private void initWidget() {
		CustomListView mCustomListView = (CustomListView)findViewById(R.id.public_custom_listView);
		mCustomListView.setOnItemClickListener(this);
		//初始化数据
		listData = new ArrayList<DatumParams>();
		listData.add(new DatumParams("软件更新", "", View.VISIBLE));
		listData.add(new DatumParams("清除缓存", "", View.VISIBLE));
		listData.add(new DatumParams("修改密码", "", View.VISIBLE));
		listData.add(new DatumParams("注销登录", "", View.VISIBLE));
		mMyAdapter = new DatumAdapter(this,listData,R.layout.my_list_item);
		mCustomListView.setAdapter(mMyAdapter);
		
	}

	/**
	 * 适配器
	 */
	private class DatumAdapter extends CommonAdapter<DatumParams>{
		
		public DatumAdapter(Context context, List<DatumParams> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, DatumParams item, int position,ViewGroup parent) {
			LinearLayout linear = helper.getView(R.id.my_list_item_linear);
			TextView tv_name = helper.getView(R.id.my_list_item_tv_name);
			TextView tv_value = helper.getView(R.id.my_list_item_tv_value);
			ImageView iv_arrow = helper.getView(R.id.my_list_item_iv_arrow);
			
			tv_value.setVisibility(View.VISIBLE);
			iv_arrow.setVisibility(item.getVisible());
			
			tv_name.setText(item.getName());
			tv_value.setText(item.getValue());
			// Even rows get a white background and odd rows light gray.
			if(position%2 == 0){
				linear.setBackgroundResource(R.drawable.list_item_white_bg);
			}else{
				linear.setBackgroundResource(R.drawable.list_item_light_gray_bg);
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// Click positions run one ahead of listData indexes, so position 1 is the update row.
		int listPos = position-1;
		switch (listPos) {
		case 0:
			updateApp();
			break;
		case 1:
			ToastShortMessage("开发中");
			break;
		case 2:
			setIntentClass(ModifyPasswordAct.class);
			break;
		case 3:
			DialogConfirm dialog = new DialogConfirm(this, "您确定要注销登录吗？", true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// The token is read into the request before stored credentials are cleared,
					// and the null callback means the logout reply is not handled.
					dialogInterface.dismiss();
					RequestParams params = new RequestParams();
					params.put("token", appvar.GetValue(Constants.LOGIN_TOKEN, ""));
					submitData(UriConfig.logoutUri, "", false, params, null);
					// Every receiver listening for FINISH_MY_VIEW is told to close, this activity
					// included through SetReceiver.
					sendBroadcast(new Intent(Constants.FINISH_MY_VIEW));
					// Clears both remember flags, the stored user name, both passwords and the
					// cloud token.
					appvar.saveValue(Constants.KEY_LANDING_ISREMEMBER, false);
					appvar.saveValue(Constants.KEY_ISREMEMBER, false);
					appvar.saveValue(Constants.LOGIN_USER_NAME, "");
					appvar.saveValue(Constants.LOGIN_PT_PASSWOR, "");
					appvar.saveValue(Constants.LOGIN_PASSWOR, "");
					appvar.saveValue(Constants.LOGIN_CLOULD_TOKEN, "");
					// AppExit runs before the new screen is started, so WXEntryActivity opens
					// after the existing activities are told to exit.
					ApplicationVar.getApplication().getAppManager().AppExit(SetAct.this,true);
					setIntentClass(WXEntryActivity.class);
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 *<p>Title: updateApp</p>
	 *@Description: 判断是否需要更新版本
	 */
	private void updateApp() {
		if(!NetWorkUtil.isNetworkAvailable(this)){
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
		}else {
			mUpdateApp = new UpdateApp(this);
			RequestParams params = new RequestParams();
			// Sends the installed version name and type "0"; only response code "1" passes the
			// parsed AppMain to judgeAppVersion, and null content or other codes are ignored
			// without a message.
			params.put("version", mUpdateApp.getVerName());
			params.put("type", "0");
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(UriConfig.appUpdateUri, params,new AsyncHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,String content) {
					if(content != null){
						CommonJson<?> re = CommonJson.fromJson(content, AppMain.class);
						String responseCode = re.getResponseCode();
						if("1".equals(responseCode)){
							AppMain mAppMain =  (AppMain)re.getResponseData();
							mUpdateApp.judgeAppVersion(mAppMain,true);
						}
					}
				}
			});
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the updater when the screen leaves view, but only if an update check created it.
		if(mUpdateApp != null)mUpdateApp.stop();
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		super.btnOnClick(v, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mSetReceiver != null){
			// Unregisters the receiver registered in onCreate; the null check covers the case
			// where onCreate never created it.
			unregisterReceiver(mSetReceiver);
		}
	}

	private class SetReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the FINISH_MY_VIEW action finishes this screen; any other action is ignored.
			if(Constants.FINISH_MY_VIEW.equals(intent.getAction())){
				defaultFinish();
			}
		}
		
	}
	
}

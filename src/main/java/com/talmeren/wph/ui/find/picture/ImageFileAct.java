/*
 * Lists album folders in a two-column grid and closes itself when FINISH_ALBUM_VIEW is broadcast.
 * GalleryAct sends that broadcast on send, and this screen sends it on back. The receiver is
 * registered in onCreate and unregistered in onDestroy, so the two must stay paired. Going back
 * also empties the shared selection PublicWay.tempSelectBitmap.
 */
package com.talmeren.wph.ui.find.picture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.FolderAdapter;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.picture.PublicWay;

/**
 * 相册文件夹列表页面
 */
public class ImageFileAct extends BaseActivity {

	private FolderAdapter folderAdapter;
	
	private Button bt_cancel;
	
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.all_bum_act);
		visibleContentView();
		setBaseTitle("相册");
		
		PublicWay.activityList.add(this);
		// type is passed to FolderAdapter. On back it is also compared with ALBUM_TYPE[0] to
		// decide whether the trends page is told to refresh.
		type = (String)getIntentValue();
		bt_cancel = getTopBtn_left();
		bt_cancel.setVisibility(View.VISIBLE);
		bt_cancel.setBackgroundResource(R.drawable.title_back_img);
		bt_cancel.setOnClickListener(this);
		
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction(Constants.FINISH_ALBUM_VIEW);
		registerReceiver(broadcastReceiver, intentFilter);
		
		GridView gridView = (GridView) findViewById(R.id.all_bum_GridView);
		gridView.setNumColumns(2);
		TextView tv_noPhoto = (TextView) findViewById(R.id.all_bum_tv_noPhoto);
		tv_noPhoto.setVisibility(View.GONE);
		
		LinearLayout linear_bottom = (LinearLayout) findViewById(R.id.all_bum_linear_bottom);
		linear_bottom.setVisibility(View.GONE);
		
		// The stored width, 0 if none was saved, is handed to the adapter together with the shared
		// folder list AlbumAct.contentList.
		int width = appvar.GetValue(Constants.ALBUM_IMAGE_WEIGHT , 0);
		folderAdapter = new FolderAdapter(this,AlbumAct.contentList,R.layout.floder_grid_item,width,type);
		gridView.setAdapter(folderAdapter);
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        
        public void onReceive(Context context, Intent intent) {
        	
            // Only FINISH_ALBUM_VIEW is in the filter, so the action check matches every broadcast
            // that arrives here.
            if(intent != null){
            	String action = intent.getAction();
            	if(action.equals(Constants.FINISH_ALBUM_VIEW)){
            		ImageFileAct.this.finish();
            	}
            	
            }
        }
    };
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same path as the title back button. Every key returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(bt_cancel);
		}
		return true;
	}
   
    
	@Override
	protected void btnOnClick(View view, boolean leftBtn) {
		switch (view.getId()) {
		case R.id.base_title_btn_left://标题的左上角回退按钮
			// This broadcast also reaches this activity's own receiver. Clearing tempSelectBitmap
			// then drops all current picks.
			sendBroadcast(new Intent(Constants.FINISH_ALBUM_VIEW));
			if(Constants.ALBUM_TYPE[0].equals(type)){
				sendBroadcast(new Intent(Constants.UPDATE_TRENDS_PHOTO_VIEW));//更新动态页面
			}
			PublicWay.tempSelectBitmap.clear();
			finish();
			break;
		}
		
		super.btnOnClick(view, leftBtn);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {   
            unregisterReceiver(broadcastReceiver);   
        }  
	}
}

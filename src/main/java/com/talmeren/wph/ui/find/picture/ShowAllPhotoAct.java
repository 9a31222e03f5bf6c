/*
 * Shows the photos of one album folder in a grid and lets the user tick some into the shared
 * selection PublicWay.tempSelectBitmap, up to PublicWay.num. The adapter is built over the static
 * dataList and that selection. Each tick goes through the select listener, which changes the
 * selection and then calls isShowOkBt to refresh the counter and the preview and send buttons.
 * Tapping a photo, or preview, opens GalleryAct at a position. The UPDATE_ALBUM_VIEW broadcast
 * reloads the grid from dataList, and FINISH_ALBUM_VIEW closes the screen, including when this
 * screen's own send button sends it.
 */
package com.talmeren.wph.ui.find.picture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.AlbumGridViewAdapter;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.picture.ImageItem;
import com.talmeren.wph.utils.picture.PublicWay;

import java.util.ArrayList;

/**
 * 类名：ShowAllPhotoAct.java
 * 包名：com.talmeren.wph.ui.find.picture
 * 功能描述：展示所有照片
 */
public class ShowAllPhotoAct extends BaseActivity {

    private GridView gridView;
    private AlbumGridViewAdapter gridImageAdapter;
    // 完成按钮
    private Button okButton,preview,back;
    /**
     * Static, so it must already hold the folder's items when this screen is built; the adapter,
     * the grid tap handler and the reload broadcast all read it by position.
     */
    public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
    private Intent intent;
    private ProgressBar progressBar;
   
    private TextView tv_photoNum ;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentLayout(R.layout.all_bum_act);
        visibleContentView();
    
        PublicWay.activityList.add(this);
      
        intent = getIntent();
        back = getTopBtn_left();
        back.setVisibility(View.VISIBLE);
        back.setBackgroundResource(R.drawable.title_back_img);
        
        IntentFilter filter=new IntentFilter();
        filter.addAction(Constants.UPDATE_ALBUM_VIEW);
        filter.addAction(Constants.FINISH_ALBUM_VIEW);
        registerReceiver(broadcastReceiver, filter);

        tv_photoNum = (TextView) findViewById(R.id.all_bum_tv_photoNum);
        TextView tv_empty = (TextView) findViewById(R.id.all_bum_tv_noPhoto);
        tv_empty.setVisibility(View.GONE);
        preview = (Button) findViewById(R.id.all_bum_btn_look);
        okButton = (Button) findViewById(R.id.all_bum_btn_send);
        
        // The launching intent must carry folderName; names over nine characters are cut for the
        // title, so a 12-character name shows its first 9 characters followed by three dots.
        String folderName = intent.getStringExtra("folderName");
        if(folderName.length()>9)
        {
            folderName=folderName.substring(0,9)+"...";
        }
        setBaseTitle(folderName);
        
        // 监听事件
        back.setOnClickListener(this);
        preview.setOnClickListener(this);
        okButton.setOnClickListener(this);
        
        init();
        initListener();
        
        // Runs after init so the buttons reflect a selection that may already be non-empty when
        // the screen opens.
        isShowOkBt();
    }

    // 显示按钮
    public void isShowOkBt() {
 
        // With 0 selected the counter is hidden and preview and send are not clickable; with 1 or
        // more they are enabled and the preview text turns red.
        tv_photoNum.setText(""+PublicWay.tempSelectBitmap.size());
        if (PublicWay.tempSelectBitmap.size() > 0) {
        	tv_photoNum.setVisibility(View.VISIBLE);
            preview.setPressed(true);
            okButton.setPressed(true);
            preview.setClickable(true);
            okButton.setClickable(true);
            preview.setTextColor(Color.RED);
        } else {
        	tv_photoNum.setVisibility(View.GONE);
            preview.setPressed(false);
            preview.setClickable(false);
            okButton.setPressed(false);
            okButton.setClickable(false);
            preview.setTextColor(Color.parseColor("#939598"));
        }
    }

    private void init() {
        
        IntentFilter filter = new IntentFilter("data.broadcast.action");
        registerReceiver(broadcastReceiver, filter);
     
        progressBar = (ProgressBar) findViewById(R.id.all_bum_ProgressBar);
        progressBar.setVisibility(View.GONE);
        gridView = (GridView) findViewById(R.id.all_bum_GridView);
        int filedWeight = appvar.GetValue(Constants.ALBUM_IMAGE_WEIGHT, 0);
        gridImageAdapter = new AlbumGridViewAdapter(this, dataList , PublicWay.tempSelectBitmap , R.layout.album_grid_item, filedWeight);
        gridView.setAdapter(gridImageAdapter);
    }

    private void initListener() {
        gridImageAdapter.setOnSelectClickListener(new AlbumGridViewAdapter.OnSelectClickListener() {
			
			@Override
			public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, TextView tv_choosed) {
				// At the cap, a new tick is reverted, and removeOneData drops the item only if it
				// was already selected; the limit toast shows only when nothing was removed. With
				// num 9 and 9 selected, ticking a tenth, unselected photo leaves 9 selected and
				// shows the toast.
				if (PublicWay.tempSelectBitmap.size() >= PublicWay.num && isChecked) {
					toggleButton.setChecked(false);
					tv_choosed.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
					if (!removeOneData(dataList.get(position))) {
						ToastShortMessage("图片最多选择"+PublicWay.num+"张");
					}
				} else {
					if (isChecked) {
						tv_choosed.setBackgroundResource(R.drawable.plugin_camera_choosed);
						PublicWay.tempSelectBitmap.add(dataList.get(position));
					} else {
						tv_choosed.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
						PublicWay.tempSelectBitmap.remove(dataList.get(position));
					}
					isShowOkBt();
				}
			}
		});

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The activity's own intent is reused, so GalleryAct also gets folderName,
				// intentTag and any extras set by earlier taps.
				intent.putExtra("position", position);
				intent.putExtra("list", dataList);
				intent.setClass(ShowAllPhotoAct.this, GalleryAct.class);
				startActivity(intent);
			}
		});
    }
    /**
     * Returns true only when the item was selected and has been removed; it updates the counter
     * text but not the button state.
     */
    private boolean removeOneData(ImageItem imageItem) {
		boolean flag = false;
		if (PublicWay.tempSelectBitmap.contains(imageItem)) {
			PublicWay.tempSelectBitmap.remove(imageItem);
			tv_photoNum.setText(""+PublicWay.tempSelectBitmap.size());
			flag = true;
		}
		return flag;
	}
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent!=null) {
                String action=intent.getAction();
                // The reload re-reads dataList, so its contents must be updated before this
                // broadcast is sent.
                if (action.equals(Constants.UPDATE_ALBUM_VIEW)) {
                    gridImageAdapter.notifyDataSetChangedData(dataList);
                }else if(action.equals(Constants.FINISH_ALBUM_VIEW)){
                    ShowAllPhotoAct.this.finish();
                }
            }
        }

    };
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.base_title_btn_left:
			finish();
			break;
		case R.id.all_bum_btn_send:
			// Send is made unclickable before the check; isShowOkBt sets it clickable again on its
			// next refresh.
			okButton.setClickable(false);
			if (PublicWay.tempSelectBitmap.size() > 0) {
				String tag = intent.getStringExtra("intentTag");
				if (Constants.ALBUM_TYPE[0].equals(tag)) {// 动态
					sendBroadcast(new Intent(Constants.UPDATE_TRENDS_PHOTO_VIEW));
				}
				// This closes every screen listening for FINISH_ALBUM_VIEW, this one included, and
				// RESULT_OK tells the caller a selection was made.
				sendBroadcast(new Intent(Constants.FINISH_ALBUM_VIEW));
				this.setResult(RESULT_OK);
				finish();
			} else {
				ToastShortMessage("请选择图片");
			}
			break;
		case R.id.all_bum_btn_look:
			if (PublicWay.tempSelectBitmap.size() > 0) {
				intent.putExtra("position", 0);
				intent.setClass(this, GalleryAct.class);
				startActivity(intent);
			}
			break;
		}
		super.btnOnClick(v, leftBtn);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly; other keys are reported as unhandled without reaching the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onRestart() {
		// The shared selection can change while another screen such as GalleryAct is in front, so
		// the counter and buttons are refreshed on return.
		isShowOkBt();
		super.onRestart();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
 
        if(broadcastReceiver!=null)
        {
            unregisterReceiver(broadcastReceiver);
        }
    }

}

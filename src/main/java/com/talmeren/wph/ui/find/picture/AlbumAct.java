/*
 * Photo picker grid listing every image from all buckets returned by AlbumHelper, with the
 * selection held in the shared PublicWay.tempSelectBitmap and capped at PublicWay.num. onCreate
 * registers a receiver, then builds widgets, then the listeners, then refreshes the count and
 * buttons; isShowOkBt needs the views that initWidget finds. Grid taps and the preview button open
 * GalleryAct, send returns RESULT_OK, and back opens ImageFileAct. The receiver redraws the grid
 * or closes the screen on request.
 */
package com.talmeren.wph.ui.find.picture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talmeren.wph.R;
import com.talmeren.wph.common.adapter.AlbumGridViewAdapter;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.picture.AlbumHelper;
import com.talmeren.wph.utils.picture.ImageBucket;
import com.talmeren.wph.utils.picture.ImageItem;
import com.talmeren.wph.utils.picture.PublicWay;

import java.util.ArrayList;
import java.util.List;

public class AlbumAct extends BaseActivity {

	private TextView tv_photoNum;
	private Button preview;
	private GridView gridView;
	private AlbumHelper helper;
	public static List<ImageBucket> contentList;// 返回所有图片
	private  ArrayList<ImageItem> dataList;// 返回当前图片
	private AlbumGridViewAdapter gridImageAdapter;
	public static Bitmap bitmap;
	private Button okButton, back;

	/**
	 * Taken from getIntent and reused for every activity started here, so extras such as intentTag
	 * and earlier positions are carried along.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.all_bum_act);
		setBaseTitle("相机胶卷");
		visibleContentView();
		PublicWay.activityList.add(this);
		intent = getIntent();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.UPDATE_ALBUM_VIEW);
		filter.addAction(Constants.FINISH_ALBUM_VIEW);
		registerReceiver(broadcastReceiver, filter);

		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_loading_icon);
		initWidget();
		initListener();
		isShowOkBt();
	}

	private void initWidget() {
	
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		// Flattens all buckets in order into one list; for example, buckets of 3 and 2 images give
		// 5 grid items.
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}
		back = getTopBtn_left();
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.title_back_img);
		back.setOnClickListener(this);
		
		preview = (Button) findViewById(R.id.all_bum_btn_look);
		preview.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.all_bum_GridView);
		// Cell width comes from stored settings, with 0 when none is saved.
		int width=appvar.GetValue(Constants.ALBUM_IMAGE_WEIGHT, 0);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				PublicWay.tempSelectBitmap,R.layout.album_grid_item,width);
		gridView.setAdapter(gridImageAdapter);
		TextView tv_empty=(TextView) findViewById(R.id.all_bum_tv_noPhoto);
		gridView.setEmptyView(tv_empty);
		okButton = (Button) findViewById(R.id.all_bum_btn_send);
		okButton.setOnClickListener(this);
		tv_photoNum = (TextView) findViewById(R.id.all_bum_tv_photoNum);
		// The counter is shown only while something is already selected.
		int curr=PublicWay.tempSelectBitmap.size();
		if(curr>0){
			tv_photoNum.setText(curr + "");
			tv_photoNum.setVisibility(View.VISIBLE);
		}else{
			tv_photoNum.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		gridImageAdapter
				.setOnSelectClickListener(new AlbumGridViewAdapter.OnSelectClickListener() {

					@Override
					public void onItemClick(ToggleButton toggleButton,
							int position, boolean isChecked,
							TextView tv_choosed) {
						// At the cap, the toggle is forced off; an already selected image is
						// removed, so deselecting still works (9 of 9 selected drops to 8), while
						// a new one only shows the limit toast. This branch updates only the count
						// text, not the buttons.
						if (PublicWay.tempSelectBitmap.size() >= PublicWay.num) {
							toggleButton.setChecked(false);
							tv_choosed
									.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
							if (!removeOneData(dataList.get(position))) {
								ToastShortMessage("图片最多选择" + PublicWay.num
										+ "张");

							}
						} else {

							ImageItem item = dataList.get(position);
							if (isChecked) {
								tv_choosed
										.setBackgroundResource(R.drawable.plugin_camera_choosed);
								PublicWay.tempSelectBitmap.add(item);
							} else {
								PublicWay.tempSelectBitmap.remove(item);
								tv_choosed
										.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
							}

							isShowOkBt();
						}
					}
				});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent.putExtra("position", position);
				// The whole flattened list is passed along with the tapped position.
				intent.putExtra("list", dataList);
				intent.setClass(AlbumAct.this, GalleryAct.class); 
				startActivity(intent);
			}

		});

	}

	private boolean removeOneData(ImageItem imageItem) {

		if (PublicWay.tempSelectBitmap.contains(imageItem)) {
			PublicWay.tempSelectBitmap.remove(imageItem);

			tv_photoNum.setText(PublicWay.tempSelectBitmap.size() + "");
			return true;
		}

		return false;
	}

	public void isShowOkBt() {
		tv_photoNum.setText("" + PublicWay.tempSelectBitmap.size());
		// With a non-empty selection the counter shows and preview and send become clickable;
		// otherwise both are disabled and preview is greyed.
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

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {

		switch (v.getId()) {
		case R.id.all_bum_btn_look:
			if (PublicWay.tempSelectBitmap.size() > 0) {
				// Preview opens the gallery at the first position.
				intent.putExtra("position", 0);
				intent.setClass(AlbumAct.this, GalleryAct.class);
				startActivity(intent);
			}
			break;
		case R.id.all_bum_btn_send:
			if (PublicWay.tempSelectBitmap.size() > 0) {
				String type=intent.getStringExtra("intentTag");
				// The trends-photo broadcast is sent only when intentTag equals ALBUM_TYPE[0]; a
				// result is returned either way.
				if(Constants.ALBUM_TYPE[0].equals(type)){
					sendBroadcast(new Intent(Constants.UPDATE_TRENDS_PHOTO_VIEW));
				}
				setResult(RESULT_OK);
				finish();
			} else {
				ToastShortMessage("请选择图片");
			}
			break;
		case R.id.base_title_btn_left:
			// Closes this grid and opens ImageFileAct with the same carried intent.
			finish();
			intent.setClass(AlbumAct.this, ImageFileAct.class);
			startActivity(intent);
			break;
		}
		super.btnOnClick(v, leftBtn);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is sent through the same click handling as the title back button; every other
			// key returns false.
			onClick(back);
			return true;
		}
			
		return false;
		
	}
	@Override
	protected void onRestart() {
		// Recomputes the count and buttons from the shared selection whenever the screen comes
		// back to the front.
		isShowOkBt();
		super.onRestart();
	}
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// UPDATE_ALBUM_VIEW redraws the grid from dataList; FINISH_ALBUM_VIEW closes the
				// screen.
				if (action.equals(Constants.UPDATE_ALBUM_VIEW)) {
					// 更新完成
					gridImageAdapter.notifyDataSetChangedData(dataList);
				} else if (action.equals(Constants.FINISH_ALBUM_VIEW)) {
					finish();
				}
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

}

/*
 * Shows a full-screen, swipeable preview of local images and lets the user pick or unpick each one
 * in the shared selection list PublicWay.tempSelectBitmap, which is capped at PublicWay.num.
 * onCreate reads the start index and the image list from the intent. initWidget binds the views
 * and the count badge, and initData builds the pager. The index of the page on screen is kept in
 * location: the page listener updates it, and the top-right button reads it to know which image to
 * toggle. Leaving by back or by send broadcasts so that other album screens can refresh or close.
 */
package com.talmeren.wph.ui.find.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.picture.HackyViewPager;
import com.talmeren.wph.common.picture.PhotoView;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.utils.picture.ImageItem;
import com.talmeren.wph.utils.picture.PublicWay;

import java.util.ArrayList;
import java.util.List;

public class GalleryAct extends BaseActivity {

	private Button btn_left,btn_topRight,btn_send;//标题，左上角回退按钮btn,右上角X按钮,右下角发送按钮
	private RelativeLayout realtive_title,realtive_bottom;
	
	private TextView tv_name,tv_photoNum;//选择图片的位置，“1/1”
	
	private HackyViewPager  pager;
	
	private Intent intent;
	/**
	 * These are the pages the pager shows. When the intent carries no list, this is a fresh copy
	 * of the selection, so unpicking an image changes the selection but never removes its page.
	 */
	private ArrayList<ImageItem> mListData;
	private int location = 0;
	
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	public List<String> drr = new ArrayList<String>();
	public List<String> del = new ArrayList<String>();
	
	private  int clickCount = 0;
	
	/**
	 * 0：渐显标题栏和底栏，4：渐隐标题栏和底栏
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message builds new 1000 ms alpha animations, 0.1 to 1.0 to fade in and the
			// reverse to fade out. Both bars share one instance so they fade in step.
			Animation inAnima = new AlphaAnimation(0.1f, 1.0f);
			inAnima.setDuration(1000);
			Animation outAnima = new AlphaAnimation(1.0f, 0.1f);
			outAnima.setDuration(1000);
			switch (msg.what) {
			case View.VISIBLE:
				realtive_title.setAnimation(inAnima);
				realtive_bottom.setAnimation(inAnima);
				realtive_title.setVisibility(View.VISIBLE);
				realtive_bottom.setVisibility(View.VISIBLE);
				break;
			case View.INVISIBLE:
				realtive_title.setAnimation(outAnima);
				realtive_bottom.setAnimation(outAnima);
				realtive_title.setVisibility(View.INVISIBLE);
				realtive_bottom.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	private SamplePagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.gallery_act);
		PublicWay.activityList.add(this);
		hideTitleView();
		visibleContentView();
		
		// The intent must be read before initWidget and initData, because initData sizes the
		// counter and the pager from mListData and location.
		intent = getIntent();
		location = intent.getIntExtra("position", 0);
		mListData = (ArrayList<ImageItem>) intent.getSerializableExtra("list");
		
		initWidget();
		initData();
	}
	
	/**
	 * 为控件赋值
	 */
	private void initWidget() {
		realtive_title = (RelativeLayout)findViewById(R.id.gallety_act_title_realtive_title);
		btn_left = (Button)findViewById(R.id.gallety_act_title_btn_left);
		tv_name = (TextView)findViewById(R.id.gallety_act_title_tv_name);
		btn_topRight = (Button)findViewById(R.id.gallety_act_title_btn_right);
		
		realtive_bottom = (RelativeLayout)findViewById(R.id.gallety_act_bottom_realtive_bottom);
		btn_send = (Button)findViewById(R.id.gallety_act_bottom_btn_send);
		tv_photoNum = (TextView)findViewById(R.id.gallety_act_bottom_tv_num);
		
		pager = (HackyViewPager) findViewById(R.id.gallery_act_HackyViewPager);
		
		// The icon starts as unpicked. instantiateItem switches it to picked when the start page's
		// image is already selected.
		btn_topRight.setBackgroundResource(R.drawable.plugin_black_camera_cancle_img);
		
		btn_left.setOnClickListener(this);
		btn_topRight.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		
		if(PublicWay.tempSelectBitmap.size()>0){
			tv_photoNum.setVisibility(View.VISIBLE);
			tv_photoNum.setText(PublicWay.tempSelectBitmap.size()+"");
		} else {
			tv_photoNum.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		if(mListData==null){
			mListData = new ArrayList<ImageItem>();
			mListData.addAll(PublicWay.tempSelectBitmap);
		}

		tv_photoNum.setText(PublicWay.tempSelectBitmap.size()+"");
		// The counter is one-based: start index 2 in a list of 5 shows "3/5".
		tv_name.setText((location+1) + "/" + mListData.size());
		
		adapter = new SamplePagerAdapter(this);
		pager.setAdapter(adapter);
		// The page listener is attached after setCurrentItem, so it does not fire for the start
		// page. location already holds that index.
		pager.setCurrentItem(location);
		pager.setOnPageChangeListener(pageChangeListener);
	}
	
	@Override
	protected void btnOnClick(View view, boolean leftBtn) {

		switch (view.getId()) {
		case R.id.gallety_act_title_btn_left://标题的左上角回退按钮
			// Back keeps the current selection and only sends refresh notices. It adds the trends
			// update when the intent's intentTag equals ALBUM_TYPE[0].
			sendBroadcast(new Intent(Constants.UPDATE_ALBUM_VIEW));
			String type = intent.getStringExtra("intentTag");
			if(Constants.ALBUM_TYPE[0].equals(type)){
				sendBroadcast(new Intent(Constants.UPDATE_TRENDS_PHOTO_VIEW));//更新动态页面
			}
			finish();
			break;
		case R.id.gallety_act_title_btn_right://右上角X选择按钮
			// 判断选择数目如果大于设置数目显示按钮为点击
			if(PublicWay.tempSelectBitmap.size()>=PublicWay.num){
				btn_topRight.setBackgroundResource(R.drawable.plugin_black_camera_cancle_img);
				ImageItem imageItem = mListData.get(location);
				if(!removeOneData(imageItem)){
					ToastShortMessage("图片最多选择" + PublicWay.num + "张");
				}
				setRedNumCount();
				return;
			} else {
				// Below the cap the button toggles: a picked image is removed and an unpicked one
				// is added, and the icon follows.
				ImageItem imageItem = mListData.get(location);
				if(PublicWay.tempSelectBitmap.contains(imageItem)){
					btn_topRight.setBackgroundResource(R.drawable.plugin_black_camera_cancle_img);
					PublicWay.tempSelectBitmap.remove(imageItem);
				} else {
					btn_topRight.setBackgroundResource(R.drawable.plugin_camera_choosed);
					PublicWay.tempSelectBitmap.add(imageItem);
				}	
			}
			setRedNumCount();//设置右下角选择图片数量
			break;
		case R.id.gallety_act_bottom_btn_send://右下角选择按钮
			// Send needs at least one picked image. It broadcasts FINISH_ALBUM_VIEW, which
			// ImageFileAct listens for in order to close itself, and then returns RESULT_OK to the
			// caller.
			if(PublicWay.tempSelectBitmap.size()>0){
				String type1 = intent.getStringExtra("intentTag");
				sendBroadcast(new Intent(Constants.FINISH_ALBUM_VIEW));
				if(PublicWay.tempSelectBitmap.size()>0){
					tv_photoNum.setText(PublicWay.tempSelectBitmap.size()+"");
					tv_photoNum.setVisibility(View.VISIBLE);
				} else {
					tv_photoNum.setVisibility(View.GONE);
				}
				if(Constants.ALBUM_TYPE[0].equals(type1)){
					sendBroadcast(new Intent(Constants.UPDATE_TRENDS_PHOTO_VIEW));//更新动态页面
				}
				setResult(RESULT_OK);
				finish();
			} else {
				ToastShortMessage("请选择图片");
			}
			break;
		}
		// This runs after the back and send cases and for other ids, but not after the top-right
		// case, which returns early.
		super.btnOnClick(view, leftBtn);
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {
			
			// Syncs the top-right icon with whether the newly shown image is picked, then records
			// its index for the next toggle.
			ImageItem imageItem = mListData.get(arg0);
			if(PublicWay.tempSelectBitmap.contains(imageItem)){
				btn_topRight.setBackgroundResource(R.drawable.plugin_camera_choosed);
			}else {
				btn_topRight.setBackgroundResource(R.drawable.plugin_black_camera_cancle_img);
			}
			
			if(tv_photoNum!=null){
				tv_name.setText((arg0+1) + "/" + mListData.size());
			}
			location = arg0;
		}

	};
	
	/**
	 * 删除一条图片数据
	 * @param imageItem
	 * @return 移除成功返回true，否则返回false
	 */
	private boolean removeOneData(ImageItem imageItem){
		// contains and remove both rely on ImageItem equality. When the item was not picked, the
		// result is false and the list is left unchanged.
		boolean isStatus = false;
		if(PublicWay.tempSelectBitmap.contains(imageItem)){
			PublicWay.tempSelectBitmap.remove(imageItem);
			isStatus = true;
		}
		return isStatus;
	}
	
	/**
	 * 设置右下角选择图片数量
	 */
	private void setRedNumCount() {
		
		if(PublicWay.tempSelectBitmap.size()>0){
			tv_photoNum.setText(PublicWay.tempSelectBitmap.size()+"");
			tv_photoNum.setVisibility(View.VISIBLE);
		} else {
			tv_photoNum.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through onClick on btn_left, so it runs the same refresh-and-finish path.
		// true is returned for every key, so no key reaches super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(btn_left);
		}
		return true;
	}
	
	private class SamplePagerAdapter extends PagerAdapter {
		private AsynImageLoaderUtils mAsynImageLoaderUtils; 
		public SamplePagerAdapter(Context context){
			mAsynImageLoaderUtils = new AsynImageLoaderUtils(context,R.drawable.image_loading_icon);
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			ImageItem imageItem = mListData.get(position);
			// Neighbouring pages are also built here, so only the page at location may set the
			// picked icon. Otherwise a neighbour could overwrite the icon of the visible page.
			if(PublicWay.tempSelectBitmap.contains(imageItem) &&   (location == position) ){
				btn_topRight.setBackgroundResource(R.drawable.plugin_camera_choosed);
			}
			
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			photoView.setBackgroundColor(Color.BLACK);
			// The local imagePath is turned into a URI string by prefixing "file:/".
			mAsynImageLoaderUtils.showLoadImage("file:/"+imageItem.imagePath, photoView,R.drawable.image_loading_icon);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the page key. Identity therefore
			// matches a page to its view, and destroyItem can cast the key back to a View.
			return view == object;
		}
	}

}

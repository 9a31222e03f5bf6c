package com.talmeren.wph.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.ui.find.picture.AlbumAct;
import com.talmeren.wph.ui.find.picture.ShowAllPhotoAct;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.utils.picture.ImageBucket;
import com.talmeren.wph.utils.picture.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder grid. Requires an Activity context, because the constructor casts mContext to read its
 * intent and display metrics.
 */
public class FolderAdapter extends CommonAdapter<ImageBucket> {

	private String TAG = getClass().getSimpleName();
	private String type;
	private Intent mIntent;
	private AsynImageLoaderUtils mAsynImageLoaderUtils;
	
	private DisplayMetrics dm = new DisplayMetrics();
	
	public FolderAdapter(Context context, List<ImageBucket> mDatas,
			int itemLayoutId, int width, String type) {
		super(context, mDatas, itemLayoutId);
		this.type = type;
		
		mIntent = ((Activity)mContext).getIntent();
		( (Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm); 
		mAsynImageLoaderUtils = new AsynImageLoaderUtils(context, R.drawable.image_loading_icon);
	}

	@Override
	public void convert(ViewHolder helper, ImageBucket item, int position, ViewGroup parent) {
		ImageView view = helper.getView(R.id.floder_grid_item_iv_back);
		ImageView iv_image = helper.getView(R.id.floder_grid_item_iv_image);
		ImageView iv_choose_back = helper.getView(R.id.floder_grid_item_iv_choose_back);
		TextView tv_num = helper.getView(R.id.floder_grid_item_tv_num);
		TextView tv_name = helper.getView(R.id.floder_grid_item_tv_name);
		
		// Marker value: if it is still in path after the next block, the bucket has no image list
		// and a placeholder icon is shown.
		String path = "android_hybrid_camera_default";
		// Reads AlbumAct.contentList by position rather than item, so that list must stay in the
		// same order as this adapter's data.
		if (AlbumAct.contentList.get(position).imageList != null) {
			 path = AlbumAct.contentList.get(position).imageList.get(0).imagePath;
			tv_name.setText(AlbumAct.contentList.get(position).bucketName);
			tv_num.setText(AlbumAct.contentList.get(position).count+"");
		}
		
		if (path.contains("android_hybrid_camera_default")) {
			iv_image.setImageResource(R.drawable.image_loading_icon);
		} else {
			// The cover is the bucket's first image.
			ImageItem mImageItem = item.imageList.get(0);
			iv_image.setTag(mImageItem.imagePath);
			mAsynImageLoaderUtils.showLoadImage("file:/" + mImageItem.imagePath, iv_image, 
					R.drawable.image_loading_icon);
		}
		// A new listener is created on each bind, so it always holds this bind's position and
		// views.
		iv_image.setOnClickListener(new ImageViewClickListener(position, mIntent, iv_choose_back));
	}
	
	// setLayoutParams Dip >Px
	public int dipToPx(int dip) {
		return (int) (dip * dm.density + 0.5f);
	}

	private class ImageViewClickListener implements View.OnClickListener {

		private Intent intent;
		private int position;
		private ImageView choose_back;

		public ImageViewClickListener(int position, Intent intent,
				ImageView choose_back) {
			this.position = position;
			this.intent = intent;
			this.choose_back = choose_back;
		}

		@Override
		public void onClick(View v) {
			// The image list reaches ShowAllPhotoAct through a static field, not the intent, so it
			// must be set before startActivity. The cast requires an ArrayList.
			ShowAllPhotoAct.dataList = (ArrayList<ImageItem>) AlbumAct.contentList
					.get(position).imageList;
			Intent intent = new Intent();
			String folderName = AlbumAct.contentList.get(position).bucketName;
			intent.putExtra("folderName", folderName);
			// The adapter's type is passed on as "intentTag".
			intent.putExtra("intentTag", type);
			intent.setClass(mContext, ShowAllPhotoAct.class);
			mContext.startActivity(intent);
			choose_back.setVisibility(View.VISIBLE);
		}
	}
}

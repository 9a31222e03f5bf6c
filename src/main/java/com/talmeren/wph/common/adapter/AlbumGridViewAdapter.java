package com.talmeren.wph.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talmeren.wph.R;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.utils.picture.ImageItem;

import java.util.List;

/**
 * Grid of images with a toggle per cell. Selection state comes from selectDatas, the caller's list
 * kept by reference, so changes made to it by the caller show up on the next bind.
 */
public class AlbumGridViewAdapter extends CommonAdapter<ImageItem>{

	final String TAG = getClass().getSimpleName();
	private List<ImageItem> selectedDataList;
	private OnSelectClickListener mOnItemClickListener;
	private RelativeLayout.LayoutParams params;
	private AsynImageLoaderUtils mAsynImageLoaderUtils;
	
	
	public AlbumGridViewAdapter(Context context, List<ImageItem> mDatas,
			List<ImageItem> selectDatas, int itemLayoutId, int width) {
		super(context, mDatas, itemLayoutId);
		this.selectedDataList=selectDatas;
		// Square cell: the same width is used for both sides, in pixels.
		params = new RelativeLayout.LayoutParams(width, width);
		mAsynImageLoaderUtils = new AsynImageLoaderUtils(context, 
				R.drawable.image_loading_icon);
	}
	@Override
	public void convert(ViewHolder helper, ImageItem item, int position, ViewGroup parent) {
		ImageView imageView = helper.getView(R.id.album_grid_item_iv);
		ToggleButton btn_toggle = helper.getView(R.id.album_grid_item_btn_toggle);
		TextView tv_choosed = helper.getView(R.id.album_grid_item_tv_choosed);
		
		// Tags the view with the path it should show, because cell views are reused across
		// positions.
		imageView.setTag(item.imagePath);
		imageView.setLayoutParams(params);
		mAsynImageLoaderUtils.showLoadImage("file:/" + item.imagePath, imageView, R.drawable.image_loading_icon);
		// The position is read back from this tag in ToggleClickListener, so it must stay an
		// Integer.
		btn_toggle.setTag(position);
		tv_choosed.setTag(position);
		btn_toggle.setOnClickListener(new ToggleClickListener(tv_choosed));
		
		// Checked state and badge are set on every bind, since a reused cell keeps the state of
		// its last item. Matching uses the items' equals().
		if (selectedDataList.contains(mDatas.get(position))) {
			btn_toggle.setChecked(true);
			tv_choosed.setBackgroundResource(R.drawable.plugin_camera_choosed);
		}else {
			btn_toggle.setChecked(false);
			tv_choosed.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
		}
	}
	
	private class ToggleClickListener implements View.OnClickListener {

		TextView tv_choosed;
		public ToggleClickListener(TextView choosebt) {
			tv_choosed = choosebt;
		}
		@Override
		public void onClick(View view) {
			if (view instanceof ToggleButton) {
				ToggleButton toggleButton = (ToggleButton) view;

				// ToggleButton flips its state before onClick runs, so isChecked() below is
				// already the new state.
				int position = (Integer) toggleButton.getTag();
				// Skips the callback when no listener is set or when a tag holds a position beyond
				// the current data.
				if (mDatas != null && mOnItemClickListener != null
						&& position < mDatas.size()) {
					mOnItemClickListener.onItemClick(toggleButton, position,
							toggleButton.isChecked(), tv_choosed);
				}
			}
		}
	}
	
    public void setOnSelectClickListener(OnSelectClickListener l) {
        mOnItemClickListener = l;
    }
	public interface OnSelectClickListener  {
        public void onItemClick(ToggleButton button, int position, boolean isChecked, TextView choosebt);
    }
}

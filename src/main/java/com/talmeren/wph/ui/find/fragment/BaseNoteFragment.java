/*
 * Provides the base for the compose-a-post screen: a TextWatcher that keeps a remaining-characters
 * label in step with the typed text, and a grid adapter that shows the picked images followed by
 * one add-photo cell. Delete buttons stay hidden until setDeleteState toggles them on. Clicking
 * one removes that image from PublicWay.tempSelectBitmap and rebinds the adapter to that shared
 * list.
 */
package com.talmeren.wph.ui.find.fragment;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.config.Constants;
import com.talmeren.wph.ui.base.BaseFragment;
import com.talmeren.wph.utils.AsynImageLoaderUtils;
import com.talmeren.wph.utils.ViewHolder;
import com.talmeren.wph.utils.picture.ImageItem;
import com.talmeren.wph.utils.picture.PublicWay;

import java.util.List;

/**
 * 发表一个动态内嵌碎片父类
 */
public abstract class BaseNoteFragment extends BaseFragment {
	/**
	 * 设置最多输入500个文字
	 */
	protected int WZ_LIMIT = 500;
	
	/**
	 * Set by beforeTextChanged and read by afterTextChanged. A single field is shared by every
	 * watcher this fragment hands out.
	 */
	private CharSequence temp;

	protected TextWatcher getEditTextWatcher(final TextView tv_limit){
		return new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int len = temp.length();
				// Over the limit, only a toast is shown and the label keeps its last text.
				// Otherwise, with 480 characters for example, the label shows 20 in red.
				if(len>WZ_LIMIT){
					ToastShortMessage("您输入的字符不能大于"+WZ_LIMIT);
				}else{
					tv_limit.setText(Html.fromHtml("还能输入<font size='3' color =#ff0000>"+(WZ_LIMIT-len)+"</font>个字符"));
				}
			}
		};
	}
	
	protected class GridAdapter extends BaseAdapter{

		private List<ImageItem> mDatas ;
		
		/**
		 * The constructor's limit replaces this value. Once that many images are in the list, the
		 * grid stops offering the add cell.
		 */
		private int total = PublicWay.num;
		
		private int dele_visible = View.GONE;
		
		private AsynImageLoaderUtils mAsynImageLoaderUtils;
		
		public GridAdapter(Context context,List<ImageItem> list,int limt) {
			mDatas = list;
			total = limt;
			mAsynImageLoaderUtils = new AsynImageLoaderUtils(context, R.drawable.image_loading_icon);
		}
		
		/**
		 * Flips every cell's delete button between GONE and VISIBLE and redraws the grid.
		 */
		public void setDeleteState(){
			if(View.GONE==dele_visible){
				dele_visible=View.VISIBLE;
			}else{
				dele_visible=View.GONE;
			}
			notifyDataSetChanged();
		}
		
		public void notifyDataSetChangedData(List<ImageItem> mDatas){
			this.mDatas = mDatas;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Adds one cell for the add-photo button until the list is full. With a limit of 9,
			// three images give four cells and nine images give nine.
			return mDatas.size()==total?total:mDatas.size()+1;
		}

		@Override
		public ImageItem getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(mActivity, convertView, parent,R.layout.edit_notes_grid_item, position);
			LinearLayout linear_delete = holder.getView(R.id.edit_notes_grid_item_linear_delete);
			TextView tv_percent = holder.getView(R.id.edit_notes_grid_item_tv_percent);
			ImageView image = holder.getView(R.id.edit_notes_grid_item_iv);
			
			// The stored width, 100 by default, is used for both sides, so each cell is square.
			int width  =appvar.GetValue(Constants.ALBUM_IMAGE_WEIGHT, 100);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
			params.width=width;
			params.height=width;
			
			// A cell is bound only when its position equals the number of children already in the
			// parent. Any other call returns the holder's view as it stands.
			if(position == parent.getChildCount()){
				// The position just past the last image is the add-photo cell, which has no delete
				// button.
				if(position ==mDatas.size()){
					image.setImageResource(R.drawable.btn_add_photo);
					linear_delete.setVisibility(View.GONE);
					if(position ==total){
						image.setVisibility(View.GONE);
					}
				}else{
					ImageItem item = mDatas.get(position);
					int percent = item.getPercent();
						if(percent>0){
							tv_percent.setVisibility(View.VISIBLE);
							tv_percent.setText(percent+"%");
						}else{
							tv_percent.setVisibility(View.GONE);
						}
						linear_delete.setVisibility(dele_visible);
						String imagePath = item.getImagePath();
						mAsynImageLoaderUtils.showLoadImage("file:/"+imagePath, image, R.drawable.image_loading_icon);
						
						linear_delete.setOnClickListener(getDeleteOnClickListener(position));
				}
			}
			return holder.getConvertView();
		}
		
		private View.OnClickListener getDeleteOnClickListener(final int pos){
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the position captured when the cell was bound. The adapter is
					// then switched to the shared list even if it was built with a different one.
					PublicWay.tempSelectBitmap.remove(pos);
					notifyDataSetChangedData(PublicWay.tempSelectBitmap);
				}
			};
		}
	}
}

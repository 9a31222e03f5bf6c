/*
 * Builds a full-screen popup that pages through an array of image URLs with an "n/total" counter.
 * The caller must show the returned window itself. The constructor only stores the context, the
 * array and the start index. createrView inflates the views, configures the window and wires the
 * pager each time it is called. The adapter and the page listener both read imageArr, and the
 * listener also writes position.
 */
package com.talmeren.wph.ui.find.picture;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.picture.HackyViewPager;
import com.talmeren.wph.common.picture.PhotoView;
import com.talmeren.wph.utils.AsynImageLoaderUtils;

/**
 * Popup form of PhotoAct that reuses the photo_act layout on a black background. startPosition
 * is the index of the image that it opens on.
 */
public class PothoPopuWindow {

	public RelativeLayout photo_relative;
	private TextView tv_num;
	private Context mContext;
	private String[] imageArr;// 图片url数值
	/**
	 * Starts at the image tapped and follows page changes.
	 */
	private int position;// 图片的位置
	private LayoutInflater mInflater;

	public PothoPopuWindow(Context context, String[] photo, long startPosition) {

		mContext = context;
		mInflater = LayoutInflater.from(context);
		imageArr = photo;
		// The long index is narrowed with a plain cast, so values beyond int range wrap.
		position = (int) startPosition;

	}

	/**
	 * Each call creates a fresh window and pager, but position is not reset. A second call
	 * therefore opens on the page last viewed rather than on startPosition.
	 */
	public PopupWindow createrView() {
		View view = mInflater.inflate(R.layout.photo_act, null);
		PopupWindow menuWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// The non-null transparent background, together with focusable and outside-touchable, lets
		// the back key or a touch outside the window dismiss it.
		menuWindow.setBackgroundDrawable(new ColorDrawable(0));// 响应手机键
		menuWindow.setAnimationStyle(R.style.popWindwow_Animation);
		menuWindow.setFocusable(true);
		menuWindow.setOutsideTouchable(true);
		photo_relative = (RelativeLayout) view
				.findViewById(R.id.photo_relative);
		photo_relative.setBackgroundResource(R.color.black);

		HackyViewPager mHackyViewPager = (HackyViewPager) view
				.findViewById(R.id.photo_HackyViewPager);
		tv_num = (TextView) view.findViewById(R.id.photo_tv_num);

		if (imageArr != null) {

			tv_num.setText((position + 1) + "/" + imageArr.length);
		}
		mHackyViewPager.setAdapter(new SamplePagerAdapter(mContext));
		// Opens on the stored index, the same value the counter above was set from.
		mHackyViewPager.setCurrentItem(position);
		mHackyViewPager.setOffscreenPageLimit(1);
		mHackyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				if (imageArr != null) {
					tv_num.setText((position + 1) + "/" + imageArr.length);
				}
			}
		});
		return menuWindow;
	}

	class SamplePagerAdapter extends PagerAdapter {
		private AsynImageLoaderUtils mAsynImageLoader;

		public SamplePagerAdapter(Context context) {
			mAsynImageLoader = new AsynImageLoaderUtils(context,
					R.drawable.image_loading_icon);
		}

		@Override
		public int getCount() {
			return imageArr.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// The position parameter is the page being built and hides the outer position field,
			// so each page loads its own URL.
			PhotoView photoView = new PhotoView(container.getContext());
			mAsynImageLoader.showLoadImage(imageArr[position], photoView,
					R.drawable.image_loading_icon);
			// Now just add PhotoView to ViewPager and return it

			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the returned view itself, so identity matches each key to its
			// view.
			return view == object;
		}
	}

}

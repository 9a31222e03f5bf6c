/*
 * Shows a read-only, swipeable viewer for images passed as one comma-separated string of URLs,
 * opening at the "pos" extra. The string is split into imageArr, which the adapter reads for both
 * the page count and each page's URL. A page listener keeps position and the "n/total" counter in
 * step with the visible page.
 */
package com.talmeren.wph.ui.find.picture;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeren.wph.R;
import com.talmeren.wph.common.picture.HackyViewPager;
import com.talmeren.wph.common.picture.PhotoView;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.utils.AsynImageLoaderUtils;

public class PhotoAct extends BaseActivity {
	private String[] imageArr;//图片url数值
	private TextView tv_num;
	private int position;//图片的位置
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.photo_act);
		setMainBackground(R.color.light_gray);
		hideTitleView();
		String photoStr = (String)getIntentValue();
		position = getIntent().getIntExtra("pos", 0);
		initWidget(photoStr);

	}
	
	private void initWidget(String photoStr) {

		HackyViewPager mHackyViewPager = (HackyViewPager)findViewById(R.id.photo_HackyViewPager);
		tv_num = (TextView) findViewById(R.id.photo_tv_num);
		
		// Each comma-separated part becomes one page. For example, "a.jpg,b.jpg,c.jpg" with pos 1
		// gives three pages and the counter "2/3".
		imageArr = photoStr.split(",");
		if(imageArr!=null){
			
			tv_num.setText((position+1)+"/"+imageArr.length);
		}
		mHackyViewPager.setAdapter(new SamplePagerAdapter(this));
		mHackyViewPager.setCurrentItem(position);
		// Keeps one page built on each side of the visible one, so neighbours are loaded before a
		// swipe.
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
				if(imageArr!=null){
					tv_num.setText((position+1)+"/"+imageArr.length);
				}
			}
		});
	}
	
	
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		// The leftBtn flag is always forwarded as true, whatever the caller passed.
		super.btnOnClick(v, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
	}

    class SamplePagerAdapter extends PagerAdapter {
		private AsynImageLoaderUtils mAsynImageLoader; 
		public SamplePagerAdapter(Context context){
			mAsynImageLoader = new AsynImageLoaderUtils(context,R.drawable.image_loading_icon);
		}
        @Override
        public int getCount() {
            return imageArr.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Here position is the page index parameter, which hides the activity's position
            // field. Each page therefore loads its own URL rather than the visible one's.
            PhotoView photoView = new PhotoView(container.getContext());
            mAsynImageLoader.showLoadImage(imageArr[position],photoView, R.drawable.image_loading_icon);
            // Now just add PhotoView to ViewPager and return it

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view returned from instantiateItem, so identity is enough to
            // match them.
            return view == object;
        }
    }
   
}

/*
 * Hosts a TrendsFragment for one followed user. The FollowInfo from the intent supplies the user
 * id, which is passed to the fragment as "gzId" along with an empty "flag". The fragment then
 * replaces whatever is in the frame container.
 */
package com.talmeren.wph.ui.find;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.talmeren.wph.R;
import com.talmeren.wph.entitys.find.FollowInfo;
import com.talmeren.wph.ui.base.BaseActivity;
import com.talmeren.wph.ui.find.fragment.TrendsFragment;

public class FollowTrendsAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.follow_trends_act);
		setBaseTitle("关注动态");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		visibleContentView();

        // The intent value must be a non-null FollowInfo, because getUser_id is called on it
        // directly.
        FollowInfo fInfo = (FollowInfo)getIntentValue();
		TrendsFragment mFrament = new TrendsFragment();
        Bundle mBdl = new Bundle();
        mBdl.putString("flag","");
        mBdl.putString("gzId",fInfo.getUser_id());
        mFrament.setArguments(mBdl);
        FragmentManager fgm = getSupportFragmentManager();
        fgm.beginTransaction();
        FragmentTransaction transaction = fgm.beginTransaction();
        transaction.replace(R.id.follow_trends_act_frame,mFrament);
        transaction.commit();
		
		
	}

	@Override
	protected final void btnOnClick(View v, boolean leftBtn) {
		// The leftBtn argument is ignored, so every click reaches the base handler with leftBtn
		// set to true.
		super.btnOnClick(v, true);
	}
}

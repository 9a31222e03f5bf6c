/*
 * Sets up the discover screen as a three-tab group on top of BaseGroupAct. initOnCreate sets the
 * title and the three radio-button labels, and each tab's callback returns the fragment to show
 * for that tab.
 */
package com.talmeren.wph.ui.find;

import android.support.v4.app.Fragment;

import com.talmeren.wph.ui.base.BaseGroupAct;
import com.talmeren.wph.ui.find.fragment.MyTrendsFragment;
import com.talmeren.wph.ui.find.fragment.SendNoteFragment;
import com.talmeren.wph.ui.find.fragment.TrendsFragment;

public class FindGroupAct extends BaseGroupAct
{
	private TrendsFragment mAllTrendsFragment;  //动态
	private MyTrendsFragment myTrendsFragment;  //我的
	private SendNoteFragment mSendNoteFragment; //发帖
	/**
	 * 前期初始化
	 */
	protected void frontInitOnCreate() 
	{
		TAB_COUNT=3;
		PAGELIMIT=2;
	}
	/**
	 * 初始化内容显示
	 */
	protected void initOnCreate() 
	{
		setTitleName("发现");
		setOneRadioButton("动态");
		setTwoRadioButton("我的");
		setThreeRadioButton("发帖");
	}
	
	protected Fragment oneRadionChangeListener() 
	{
		// Each fragment is built on the first call and kept in its field, so switching back to a
		// tab returns the same instance instead of a new one.
		if (mAllTrendsFragment == null) 
		{
			mAllTrendsFragment=TrendsFragment.getInstance("0");
		} 
		return mAllTrendsFragment;
	}

	protected Fragment twoRadionChangeListener() 
	{
		if (myTrendsFragment== null) 
		{
			myTrendsFragment=MyTrendsFragment.getInstance("1");
		} 
		return myTrendsFragment;
	}

	protected Fragment threeRadionChangeListener() 
	{
		if (mSendNoteFragment == null) 
		{
			mSendNoteFragment=SendNoteFragment.getInstance();
		}
		return mSendNoteFragment;
	}
	
}

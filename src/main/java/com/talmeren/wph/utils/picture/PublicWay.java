package com.talmeren.wph.utils.picture;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * @说明 选图的公共数据
 */
public class PublicWay {

	/** 选图界面 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/** 最多可选图片张数 */
	public static int num = 9;

	/** 已选的图片 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

}

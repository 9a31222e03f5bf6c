package com.talmeren.wph.utils;

import android.content.Context;

/**
 * 尺寸换算工具
 */
public class DensityUtils {

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 一行排 column 张方图、图间隔 spaceDp 时，每张图的边长(px)
	 * @param screenWidth 屏幕宽度(px)
	 * @param spaceDp 图片间隔(dp)
	 * @param column 列数
	 */
	public static int getPartyImageWidth(Context context, int screenWidth, int spaceDp, int column) {
		int space = dip2px(context, spaceDp);
		return (screenWidth - space * (column + 1)) / column;
	}

}

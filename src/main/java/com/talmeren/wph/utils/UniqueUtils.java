/*
 * Builds a file name from the current time to the millisecond followed by a zero-padded six-digit
 * random number, e.g. a 17-digit time stamp then 000042.
 */
package com.talmeren.wph.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 生成唯一名称
 */
public class UniqueUtils {

	private static final Random random = new Random();

	/**
	 * 图片文件名（不含后缀）：时间 + 随机数
	 */
	public static String getImageViewUnique() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
		return time + String.format(Locale.CHINA, "%06d", random.nextInt(1000000));
	}

}

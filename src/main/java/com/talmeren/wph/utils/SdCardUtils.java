/*
 * Reports whether external storage is mounted, reading the state fresh on each call.
 */
package com.talmeren.wph.utils;

import android.os.Environment;

public class SdCardUtils {

	/**
	 * Read once when the class loads and never refreshed.
	 */
	public static String SD_STATE = Environment.getExternalStorageState();

	public static boolean isSdCardMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

}

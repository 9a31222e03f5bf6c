/*
 * Tells whether a network is connected and classifies it as Wi-Fi, WAP-style mobile, other mobile
 * or none, using the active NetworkInfo from ConnectivityManager.
 */
package com.talmeren.wph.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetWorkUtil {

	public static enum netType {
		wifi, CMNET, CMWAP, noneNet
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前的网络类型
	 */
	public static netType getAPNType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return netType.noneNet;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return netType.wifi;
		}
		String extra = info.getExtraInfo();
		// A non-Wi-Fi link whose extra info contains "wap" in any letter case, e.g. "CMWAP",
		// counts as CMWAP. Everything else falls through to CMNET, including a null extra.
		if (extra != null && extra.toLowerCase().contains("wap")) {
			return netType.CMWAP;
		}
		return netType.CMNET;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service yields null, which both callers treat as no network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}

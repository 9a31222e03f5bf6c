/*
 * On each connectivity broadcast, classifies the state through NetWorkUtil and calls onDisConnect
 * or onConnect(type) on every registered observer. The observer list is static and shared by all
 * receiver instances.
 */
package com.talmeren.wph.network;

import java.util.ArrayList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络状态变化的广播，通知已注册的 NetChangeObserver
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	private static ArrayList<NetChangeObserver> netChangeObserverArrayList = new ArrayList<NetChangeObserver>();

	@Override
	public void onReceive(Context context, Intent intent) {
		NetWorkUtil.netType type = NetWorkUtil.getAPNType(context);
		// Iterates a copy, so an observer may register or remove itself inside its callback
		// without a ConcurrentModificationException.
		ArrayList<NetChangeObserver> observers = new ArrayList<NetChangeObserver>(netChangeObserverArrayList);
		for (NetChangeObserver observer : observers) {
			if (type == NetWorkUtil.netType.noneNet) {
				observer.onDisConnect();
			} else {
				observer.onConnect(type);
			}
		}
	}

	/**
	 * 注册网络监听
	 */
	public static void registerObserver(NetChangeObserver observer) {
		if (!netChangeObserverArrayList.contains(observer)) {
			netChangeObserverArrayList.add(observer);
		}
	}

	/**
	 * 注销网络监听
	 */
	public static void removeRegisterObserver(NetChangeObserver observer) {
		netChangeObserverArrayList.remove(observer);
	}
}

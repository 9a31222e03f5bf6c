/*
 * Base network callbacks for connect and disconnect; both do nothing unless overridden.
 */
package com.talmeren.wph.network;

public class NetChangeObserver {

	/**
	 * 网络连接连接时调用
	 */
	public void onConnect(NetWorkUtil.netType type) {
	}

	/**
	 * 当前没有网络连接
	 */
	public void onDisConnect() {
	}

}

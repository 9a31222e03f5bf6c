/*
 * Serializable set of title, URL and page mode passed when opening a web page; all three are fixed
 * at construction.
 */
package com.talmeren.wph.entitys;

import java.io.Serializable;

/**
 * 打开网页的参数 (WebViewAct)
 */
public class WebParams implements Serializable {

	private String title;
	private String uri;
	/** true: 主页签页面, false: 可关闭的普通页面 */
	private boolean close;

	public WebParams(String title, String uri, boolean close) {
		this.title = title;
		this.uri = uri;
		this.close = close;
	}

	public String getTitle() {
		return title;
	}

	public String getUri() {
		return uri;
	}

	public boolean isClose() {
		return close;
	}
}

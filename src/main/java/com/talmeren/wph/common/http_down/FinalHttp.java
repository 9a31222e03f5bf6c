package com.talmeren.wph.common.http_down;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载（HTTP GET 写入本地文件）
 */
public class FinalHttp {

	private static final ExecutorService mExecutor = Executors.newCachedThreadPool();

	/**
	 * 下载文件，回调在主线程
	 * @param url 下载地址
	 * @param target 保存路径
	 * @param isResume true 时已有部分文件则断点续传
	 */
	public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, isResume, callback);
		callback.onStart();
		mExecutor.execute(handler);
		return handler;
	}

}

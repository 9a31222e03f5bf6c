package com.talmeren.wph.common.http_down;

/**
 * 下载回调，全部在主线程调用
 */
public abstract class AjaxCallBack<T> {

	/** 开始请求 */
	public void onStart() {
	}

	/**
	 * 进度
	 * @param count 总长度
	 * @param current 已下载长度（完成时等于 count）
	 */
	public void onLoading(long count, long current) {
	}

	/** 成功 */
	public void onSuccess(T t) {
	}

	/**
	 * 失败
	 * @param errorNo HTTP 状态码，没有时为 0
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

}

/*
 * Response handler that, when running asynchronously on a thread with a Looper, posts each message
 * as a Runnable that calls handleMessage. In synchronous mode, or without a Looper, it defers to
 * the library's own sending.
 */
package com.talmeren.wph.common.http;

import android.os.Looper;
import android.os.Message;

/**
 * 请求回调（android-async-http）<br/>
 * loopj 1.4.4 的 Handler 只用弱引用找回本回调：应答到达后、处理前若发生垃圾回收，回调就丢了。
 * 这里把应答作为持有本回调的 Runnable 投递，处理前本回调一直可达。
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * Captured once at construction, so it reflects the creating thread, not the thread that later
	 * sends.
	 */
	private final boolean onLooper = Looper.myLooper() != null;

	@Override
	protected void sendMessage(final Message msg) {
		if (getUseSynchronousMode() || !onLooper) {
			super.sendMessage(msg);
		} else if (!Thread.currentThread().isInterrupted()) {
			postRunnable(new Runnable() {
				@Override
				public void run() {
					handleMessage(msg);
				}
			});
		}
	}
}

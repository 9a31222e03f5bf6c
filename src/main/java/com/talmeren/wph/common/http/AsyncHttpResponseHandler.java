package com.talmeren.wph.common.http;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.os.Message;

/**
 * 请求回调（android-async-http）
 * 主线程的 Handler 只弱引用回调，故请求未结束前在此强引用，免得回调被回收而丢失结果
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	private static final Set<AsyncHttpResponseHandler> PENDING = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	@Override
	protected void sendMessage(Message msg) {
		PENDING.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == FINISH_MESSAGE) {
			PENDING.remove(this);
		}
	}
}

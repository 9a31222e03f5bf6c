/*
 * Started service that sends one GET to the URL in the "uri" extra and stops itself when that
 * request finishes, whatever the outcome.
 */
package com.talmeren.wph.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talmeren.wph.common.http.AsyncHttpClient;
import com.talmeren.wph.common.http.AsyncHttpResponseHandler;

/**
 * 后台登录商城网页，保存商城的cookie，供网页页面使用
 */
public class BackRunService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String uri = intent == null ? null : intent.getStringExtra("uri");
		if (uri == null || "".equals(uri)) {
			// Stopping by startId ends the service only if no later start is pending, so
			// overlapping requests each end on their own.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(uri, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}
}

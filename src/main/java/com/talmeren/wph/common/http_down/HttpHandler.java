/*
 * Download task run on a pool thread. It GETs the URL into the target file, resuming from the
 * file's current length with a Range header when isResume is set. Progress, success and failure
 * are posted to the main looper. stop() sets a volatile flag that the read loop checks on every
 * chunk and that each posted callback checks again, so after stop() even already-queued callbacks
 * do nothing.
 */
package com.talmeren.wph.common.http_down;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一次下载任务；stop() 中止
 */
public class HttpHandler<T> implements Runnable {

	/** 两次进度回调的最小间隔(毫秒) */
	private static final long RATE = 1000;

	private final String url;
	private final String target;
	private final boolean isResume;
	private final AjaxCallBack<File> callBack;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean stopped = false;

	HttpHandler(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		this.url = url;
		this.target = target;
		this.isResume = isResume;
		this.callBack = callBack;
	}

	/** 中止下载，之后不再回调 */
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		int status = 0;
		try {
			File file = new File(target);
			// The resume offset is the existing file length only when resuming; otherwise it is 0,
			// so the file is overwritten from the start.
			long start = (isResume && file.exists()) ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			status = conn.getResponseCode();
			// A 416 on a resumed request is taken to mean the file is already complete; for
			// example, a 500-byte file reports loading(500, 500) and then success.
			if (status == 416 && start > 0) {
				// 已下载完整
				postLoading(start, start);
				postSuccess(file);
				return;
			}
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("response status error code:" + status);
			}
			// A 200 means the server ignored the Range header and sent the whole body, so the
			// offset drops to 0 and the file is opened without append, which truncates it.
			if (status == HttpURLConnection.HTTP_OK) {
				start = 0;
			}
			long length = conn.getContentLength();
			// For a 206 the content length covers only the remainder, so, for example, start 1000
			// plus length 4000 gives a total of 5000; -1 when the length is unknown.
			long count = length >= 0 ? start + length : -1;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, start > 0);
			long current = start;
			long last = 0;
			byte[] buffer = new byte[8192];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					if (stopped) {
						return;
					}
					out.write(buffer, 0, len);
					current += len;
					long now = System.currentTimeMillis();
					// Limits progress to one post per RATE milliseconds; last starts at 0, so the
					// first chunk always posts.
					if (now - last >= RATE) {
						last = now;
						// When the total is unknown, current is also reported as the count.
						postLoading(count >= 0 ? count : current, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (stopped) {
				return;
			}
			postLoading(current, current);
			postSuccess(file);
		} catch (final IOException e) {
			if (stopped) {
				return;
			}
			// status is still 0 when the failure happened before any response code arrived, for
			// example a connect timeout or a bad URL.
			final int errorNo = status;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!stopped) {
						callBack.onFailure(e, errorNo, e.getMessage());
					}
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void postLoading(final long count, final long current) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					callBack.onLoading(count, current);
				}
			}
		});
	}

	private void postSuccess(final File file) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					callBack.onSuccess(file);
				}
			}
		});
	}

}

/*
 * Loads images from http URLs or "file:/"-prefixed local paths off the main thread and shows them
 * in ImageViews. showLoadImage records the latest URI for each view and serves hits from a
 * process-wide LruCache. On a miss it shows the placeholder and queues loadBitmap on a
 * three-thread pool. The result is cached and posted to the main thread, where it is applied only
 * if the view still wants that URI. Bitmaps are downsampled by powers of two until both sides fit
 * within the screen width, which is taken as at least 480 pixels.
 */
package com.talmeren.wph.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：网络地址(http)或本地文件("file:/"+路径)，带内存缓存 <br/>
 * 加载中和加载失败时显示默认图片，结果在主线程设置
 */
public class AsynImageLoaderUtils {

	private static final String FILE_PREFIX = "file:/";

	/** 内存缓存，所有实例共用 */
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		// Entries are sized in bytes, so the limit is one eighth of the heap in bytes; e.g. a 64
		// MB heap allows 8 MB of bitmaps.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后一次要显示的地址（列表复用时丢弃旧结果） */
	private static final Map<ImageView, String> mViewUris = new WeakHashMap<ImageView, String>();

	/** 解码后图片的最大边长 */
	private int maxSide;

	/**
	 * @param defaultDrawable 默认图片（每次显示时另行传入）
	 */
	public AsynImageLoaderUtils(Context context, int defaultDrawable) {
		this.maxSide = Math.max(context.getResources().getDisplayMetrics().widthPixels, 480);
	}

	/**
	 * 显示图片
	 * @param uri http 地址，或 "file:/" + 本地路径
	 * @param imageView 目标控件
	 * @param defaultRes 加载中和失败时的默认图片
	 */
	public void showLoadImage(final String uri, final ImageView imageView, final int defaultRes) {
		// Recorded before any early return, so that a pending load for an older URI on this view
		// is discarded when it arrives.
		mViewUris.put(imageView, uri);
		if (uri == null || "".equals(uri)) {
			imageView.setImageResource(defaultRes);
			return;
		}
		Bitmap bitmap = mMemoryCache.get(uri);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(defaultRes);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = loadBitmap(uri);
				if (result != null) {
					mMemoryCache.put(uri, result);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A view reused by a list may since have been given another URI. A stale
						// result is dropped here, though it stays in the cache.
						if (!uri.equals(mViewUris.get(imageView))) {
							return;
						}
						if (result != null) {
							imageView.setImageBitmap(result);
						} else {
							imageView.setImageResource(defaultRes);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String uri) {
		try {
			if (uri.startsWith(FILE_PREFIX)) {
				String path = uri.substring(FILE_PREFIX.length());
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// The first decode only reads the image size. E.g. a 4000x3000 file with maxSide
				// 1080 gets sample size 4 and decodes to 1000x750.
				options.inSampleSize = getSampleSize(options);
				options.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(path, options);
			}
			byte[] data = download(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = getSampleSize(options);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private int getSampleSize(BitmapFactory.Options options) {
		int sampleSize = 1;
		while (options.outWidth / sampleSize > maxSide || options.outHeight / sampleSize > maxSide) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	private byte[] download(String uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// Any status other than 200 becomes an IOException. loadBitmap turns that into a null
			// result, and the view shows the placeholder.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + uri);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

}

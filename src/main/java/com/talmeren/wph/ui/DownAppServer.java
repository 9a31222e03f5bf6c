/*
 * Runs a download service: when started with a download address and a local path, it posts an
 * ongoing notification and starts a file download whose callback is built with this service and
 * the target file. The static helpers take the service as an argument. installApk opens the system
 * installer only after hasSameSigner confirms that the downloaded archive has this app's package
 * name and signatures. showToast shows a short message given as text or as a string resource id.
 */
package com.talmeren.wph.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talmeren.wph.R;
import com.talmeren.wph.common.download.DownloadBuilder;
import com.talmeren.wph.common.download.DownloadRequest;
import com.talmeren.wph.view.CustomToast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 下载新版本app服务
 *
 */
public class DownAppServer extends Service {

	DecimalFormat progressFormat;
	NotificationManager notificationManager;
	Notification notification;
	//文件下载请求
	private DownloadRequest<File> downloadRequest;

	/**
	 * 用于完成UI更新
	 */
	Handler handler = new DownloadHandler(this);

	/**
	 * 安装下载完成的apk
	 */
	static void installApk(DownAppServer server, File file)
	{
		// Returns silently, with no message, so an archive with another package name or signer
		// never reaches the installer.
		if (!hasSameSigner(server, file)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		server.startActivity(intent);
	}

	/**
	 * 校验apk的包名与签名是否与当前应用一致
	 */
	private static boolean hasSameSigner(DownAppServer server, File file)
	{
		PackageManager pm = server.getPackageManager();
		// getPackageArchiveInfo parses the file itself and gives null when it is not a readable
		// package, which the next check turns into false.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !server.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(server.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element and in order; an
			// installed package with no signatures is rejected even if the archive also has none.
			return installed.signatures != null && archive.signatures != null
					&& installed.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 显示提示，支持字符串或字符串资源id
	 */
	static void showToast(DownAppServer server, Object message)
	{
		// Any other type, including null, shows nothing.
		if (message instanceof String) {
			new CustomToast(server, (String) message).show(Toast.LENGTH_SHORT);
		} else if (message instanceof Integer) {
			new CustomToast(server, server.getString((Integer) message)).show(Toast.LENGTH_SHORT);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// With a null intent neither a notification nor a download is started.
		if (intent != null) {
			progressFormat = new DecimalFormat("##");
			String downUri = intent.getStringExtra("downUri");
			String locaPath = intent.getStringExtra("locaPath");

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			File file = new File(locaPath);

			long when = System.currentTimeMillis();
			notification = new Notification(R.drawable.app_icon, "开始下载", when);
			// An ongoing notification cannot be swiped away by the user while the download runs.
			notification.flags = Notification.FLAG_ONGOING_EVENT;

			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
			contentView.setTextViewText(R.id.download_notification_tv_name, getString(R.string.app_name) + " 正在下载...");
			notification.contentView = contentView;

			Intent intent1 = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;

			// Id 0 is the key for this notification; a later notify call with id 0 replaces it
			// instead of adding a new one.
			notificationManager.notify(0, notification);

			file = new File(locaPath);
			DownloadBuilder builder = new DownloadBuilder();
			// The request is kept in a field so it outlives this method.
			downloadRequest = builder.download(downUri, file.getPath(), new DownloadCallback(this,file));
		}
	}

	
}

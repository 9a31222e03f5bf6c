/*
 * Checks a server-supplied version against the installed versionName. When the server's version is
 * newer, it asks the user to confirm, then downloads the package into the external storage root
 * behind a progress dialog. Once the download finishes, it checks that the archive's package name
 * and signing certificates match the installed app, and only then opens the system installer.
 * judgeAppVersion is the entry point. downloadFile creates mDialog and mHttpHandler, which the
 * callbacks and stop() then use.
 */
package com.talmeren.wph.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeren.wph.R;
import com.talmeren.wph.common.dialogs.DialogConfirm;
import com.talmeren.wph.common.dialogs.DialogDownLoad;
import com.talmeren.wph.common.http_down.AjaxCallBack;
import com.talmeren.wph.common.http_down.FinalHttp;
import com.talmeren.wph.common.http_down.HttpHandler;
import com.talmeren.wph.entitys.AppMain;
import com.talmeren.wph.view.CustomToast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateApp {

	private Context mContext;
	private DialogDownLoad mDialog;
	/**
	 * Null until the first download starts; stop() uses it to halt the transfer.
	 */
	private HttpHandler<File> mHttpHandler;
	
	public UpdateApp(Context ctx){
		mContext = ctx;
	}
	
	/**
	 * visible decides whether an "already latest" dialog appears when no update is found.
	 */
	public void judgeAppVersion(final AppMain mAppMain, boolean visible) {
		final String version = mAppMain.getVersion();
		final String downloadPath = mAppMain.getDown();
		boolean isUpdate = compareVersion(version);
		if (isUpdate) {
			String verName = getVerName();
			StringBuffer sb = new StringBuffer();
			sb.append("当前版本:" + verName);
			sb.append("\n发现新版本:" + version + ", 是否更新?");
			DialogConfirm dialog = new DialogConfirm(mContext, sb.toString(), true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					if(SdCardUtils.isSdCardMounted()){
						// The file name is the text after the last '/', so "a/b/app.apk" gives
						// "app.apk". A URL with no '/' gives lastIndexOf -1, and the whole string
						// is used.
						String filename = downloadPath.substring(downloadPath.lastIndexOf("/") + 1);
						File tagertFile = new File(Environment.getExternalStorageDirectory(), filename);
						// An old file with the same name is removed so the download writes a fresh
						// copy.
						if (tagertFile.exists()) {
							tagertFile.delete();
						}
						downloadFile(downloadPath, tagertFile, true);
					}else{
						ToastShortMessage(R.string.toast_close_usb);
					}
				}
			});
			dialog.show();
		} else {
			if(visible){
				DialogConfirm dialog = new DialogConfirm(mContext, "当前版本是" + getVerName()+"，已是最新版本，不需要更新！", false,"软件更新");
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}

	private void downloadFile(String downLoad, final File targetFile, boolean isResume) {
		// The "##" pattern gives a whole-number percent: a rate of 0.456 becomes 45.6, which
		// formats as "46".
		final DecimalFormat df = new DecimalFormat("##");
		mDialog = new DialogDownLoad(mContext);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		final ProgressBar pBar = mDialog.getmProgress();
		final TextView tv_progress = mDialog.getmProgressText();
		String url = downLoad;
		FinalHttp fh = new FinalHttp();
		mHttpHandler = fh.download(url, targetFile.getPath(), isResume, new AjaxCallBack<File>() {

			@Override
			public void onStart() {
				super.onStart();
				if (mDialog != null && !mDialog.isShowing())
					mDialog.show();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);

				if (mDialog != null && pBar != null && tv_progress != null) {
					pBar.setMax((int) count);
					pBar.setProgress((int) current);
					// A zero total would divide by zero, so the percent text is only updated when
					// count is non-zero.
					if (0 != count) {
						float rate = (float) current / count;
						String percentStr = df.format(rate * 100) + "%";
						tv_progress.setText(percentStr);
					}
					// The dialog closes and the success toast shows here in onLoading, apart from
					// onSuccess.
					if (count == current) {
						if (mDialog.isShowing())
							mDialog.cancel();
						ToastShortMessage("文件下载成功");
					}
				}
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				
				if (targetFile.exists()) {
					// A package that fails verification is deleted and never offered for install.
					if (!isSignedLikeThisApp(targetFile)) {
						ToastShortMessage("安装包校验失败");
						targetFile.delete();
						return;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(targetFile), "application/vnd.android.package-archive");
					// NEW_TASK lets startActivity work when mContext is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				ToastShortMessage("下载" + t.getMessage());
				if (mDialog != null && mDialog.isShowing())
					mDialog.cancel();

				// A failed download's partial file is removed.
				if (targetFile.exists())
					targetFile.delete();
			}
		});
	}

	/**
	 * Returns true only when the server version is strictly newer, comparing the first three
	 * dot-separated parts as integers. For example, current 2.0.0 against 2.1.0 has equal majors
	 * and minor 0 < 1, so it returns true. Any fourth part is ignored. Both strings need at least
	 * three numeric parts, or parsing throws.
	 */
	private boolean compareVersion(String version) {
		String currentVersion = getVerName();
		if (null == version || "".equals(version))
			return false;
		String[] curVer = splitVersion(currentVersion);
		String[] ver = splitVersion(version);
		if (Integer.parseInt(curVer[0]) < Integer.parseInt(ver[0]))
			return true;
		else if (Integer.parseInt(curVer[0]) > Integer.parseInt(ver[0])) {
			return false;
		} else {// 2.0.0 2.1.0
			if (Integer.parseInt(curVer[1]) < Integer.parseInt(ver[1])) {
				return true;
			} else if (Integer.parseInt(curVer[1]) > Integer.parseInt(ver[1])) {
				return false;
			} else {
				if (Integer.parseInt(curVer[2]) < Integer.parseInt(ver[2])) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	public String getVerName() {
		// Stays "1.0.0" if the package lookup fails.
		String VerName = "1.0.0";
		try {
			String packageName = mContext.getPackageName();
			VerName = mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return VerName;
	}
	
	/**
	 * Passes only if the archive parses, carries at least one signature and declares this app's
	 * package name, and its signature set equals the installed one. Sets make the comparison
	 * ignore order. A lookup failure returns false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = mContext.getPackageManager();
		String packageName = mContext.getPackageName();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !packageName.equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
				return false;
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static String[] splitVersion(String str) {
		// The dot is escaped because a bare "." as a regex matches every character.
		String[] ss = new String[str.split("\\.").length];
		ss = str.split("\\.");
		return ss;
	}
	
	/**
	 * Does nothing if no download has started.
	 */
	public void stop(){
		if(mHttpHandler!=null){
			mHttpHandler.stop();
		}
	}

	/**
	 * Takes either literal text or an Integer string resource id; any other type shows nothing.
	 */
	private void ToastShortMessage(Object msg) {
		if (msg instanceof String) {
			CustomToast toast = new CustomToast(mContext, (String) msg);
			toast.show(Toast.LENGTH_SHORT);
		} else if (msg instanceof Integer) {
			CustomToast toast = new CustomToast(mContext, mContext.getString((Integer) msg));
			toast.show(Toast.LENGTH_SHORT);
		}
	}

}

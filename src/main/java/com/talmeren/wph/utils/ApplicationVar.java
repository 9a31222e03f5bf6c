/*
 * Application subclass that, on creation, stores itself in a static field and sets up the shared
 * AppManager and a private SharedPreferences file. The GetValue and saveValue overloads read and
 * write that file by key and value type.
 */
package com.talmeren.wph.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用程序：保存设置、管理Activity栈
 */
public class ApplicationVar extends Application {

	private static final String PREFS_NAME = "wph_prefs";

	private static ApplicationVar application;

	private AppManager appManager;

	private SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		appManager = new AppManager();
		preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static ApplicationVar getApplication() {
		return application;
	}

	public AppManager getAppManager() {
		return appManager;
	}

	/**
	 * 退出应用
	 * @param back
	 */
	public void exitApp(Boolean back) {
		appManager.AppExit(this, back);
	}

	public String GetValue(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public boolean GetValue(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int GetValue(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void saveValue(String key, String value) {
		// commit writes before returning, so a value read right after this call is already stored.
		preferences.edit().putString(key, value).commit();
	}

	public void saveValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void saveValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}

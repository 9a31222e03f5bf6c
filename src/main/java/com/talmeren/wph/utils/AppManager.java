/*
 * Keeps every Activity added to it and can finish them all at once, after which the stack is
 * empty.
 */
package com.talmeren.wph.utils;

import java.util.Stack;

import android.app.Activity;
import android.content.Context;

/**
 * 应用中打开的Activity栈
 */
public class AppManager {

	private Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 关闭栈中全部的Activity，不结束进程（调用者随后打开登录页）
	 * @param context
	 * @param isBackground
	 */
	public void AppExit(Context context, boolean isBackground) {
		for (Activity activity : activityStack) {
			// Activities already finishing are skipped, so finish is not called on them twice.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}

/*
 * Supplies RongIM with user names and portraits from the local user cache. init must run once with
 * a Context before getInstance returns non-null. setOtherListener then registers the instance as
 * the provider.
 */
package com.talmeren.wph.rong;

import android.content.Context;
import android.net.Uri;

import com.talmeren.wph.rong.database.DBManager;
import com.talmeren.wph.rong.database.UserInfos;
import com.talmeren.wph.rong.database.UserInfosDao;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 融云的监听：连接成功后设置
 */
public class RongEventUtils implements RongIM.UserInfoProvider {

	private static RongEventUtils mRongEventUtils;
	private UserInfosDao mUserInfosDao;

	private RongEventUtils(Context context) {
		mUserInfosDao = DBManager.getInstance(context).getDaoSession().getUserInfosDao();
	}

	public static void init(Context context) {
		if (mRongEventUtils == null) {
			mRongEventUtils = new RongEventUtils(context);
		}
	}

	public static RongEventUtils getInstance() {
		return mRongEventUtils;
	}

	/**
	 * 设置用户信息提供者
	 */
	public void setOtherListener() {
		RongIM.setUserInfoProvider(this, true);
	}

	/**
	 * 会话界面需要用户信息时，从本地好友缓存中取
	 */
	@Override
	public UserInfo getUserInfo(String userId) {
		UserInfos f = mUserInfosDao.load(userId);
		// An unknown id returns null, leaving RongIM without info for that user.
		if (f == null) {
			return null;
		}
		String portrait = f.getPortrait();
		// An absent or empty portrait is passed on as a null Uri instead of being parsed.
		return new UserInfo(f.getUserid(), f.getUsername(),
				portrait == null || "".equals(portrait) ? null : Uri.parse(portrait));
	}

}

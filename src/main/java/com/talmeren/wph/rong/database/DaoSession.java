/*
 * Groups the data-access objects built on one SQLiteOpenHelper; it holds only the user info DAO.
 */
package com.talmeren.wph.rong.database;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * 融云数据库的各个表
 */
public class DaoSession {

	private final UserInfosDao userInfosDao;

	DaoSession(SQLiteOpenHelper dbHelper) {
		userInfosDao = new UserInfosDao(dbHelper);
	}

	public UserInfosDao getUserInfosDao() {
		return userInfosDao;
	}

}

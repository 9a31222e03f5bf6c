/*
 * Opens the SQLite database that caches user info, through a lazily created synchronized singleton
 * that hands out one shared DaoSession. Creating the database runs the table SQL from
 * UserInfosDao, at schema version 1.
 */
package com.talmeren.wph.rong.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 融云用户信息数据库
 */
public class DBManager {

	private static final String DB_NAME = "rong_user.db";
	private static DBManager instance;
	private DaoSession daoSession;

	private DBManager(Context context) {
		// Uses the application context, so the singleton keeps no Activity alive.
		daoSession = new DaoSession(new RongSQLiteHelper(context.getApplicationContext()));
	}

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	private static class RongSQLiteHelper extends SQLiteOpenHelper {

		public RongSQLiteHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(UserInfosDao.CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}

/*
 * Defines the friend table's column names and a SQLiteOpenHelper that creates that table in wph.db
 * at schema version 1. Subclasses reuse the same names to build their SQL.
 */
package com.talmeren.wph.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDBOpenHelper {

	/**
	 * 1好友表
	 */
	public static String KEY_FRIEND_TABLE = "friendTable";
	public static String KEY_LANDING_ID = "landingId";// 记录当前登陆用户ID
	public static String KEY_USER_ID = "userId";// 用户ID
	public static String KEY_SEX = "sex";// 性别
	public static String KEY_HEAD_IMAGE = "headImage";// 头像
	public static String KEY_USER_NC = "nc";// 昵称
	public static String KEY_REMARK_NAME = "remark";// 备注
	public static String KEY_USER_NAME = "userName";// 用户名
	

	public static class ManagerSQLiteHelper extends SQLiteOpenHelper {
		public ManagerSQLiteHelper(Context context) {
			super(context, "wph.db", null, 1);
		}

		/**
		 * Columns after id have no declared type, so SQLite stores each value with whatever type
		 * it has. The key fields are static and not final, so this string takes their values when
		 * the helper is built.
		 */
		private String friendSql = "create table if not exists "
				+ KEY_FRIEND_TABLE + "(id integer PRIMARY KEY autoincrement,"
				+ KEY_LANDING_ID + "," + KEY_USER_ID + "," + KEY_SEX + ","
				+ KEY_HEAD_IMAGE + "," + KEY_USER_NC + "," + KEY_REMARK_NAME
				+ "," + KEY_USER_NAME + ")";

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when wph.db does not exist yet, and if not exists makes it a no-op when
			// the table is already there.
			db.execSQL(friendSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// onUpgrade方法是版本更新才执行，需要版本迭代人工控制
		}

	}

}

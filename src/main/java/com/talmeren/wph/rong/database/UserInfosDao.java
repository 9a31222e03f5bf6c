/*
 * Reads and writes the user info table through the shared SQLiteOpenHelper, keyed by user id.
 * insertOrReplace upserts one row, load fetches one row by id and deleteAll empties the table.
 * Each call takes its database from the helper itself, so no open or close order is needed.
 */
package com.talmeren.wph.rong.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 融云用户信息表，以用户Id为主键
 */
public class UserInfosDao {

	public static final String TABLENAME = "USER_INFOS";
	public static final String KEY_USERID = "USERID";
	public static final String KEY_USERNAME = "USERNAME";
	public static final String KEY_PORTRAIT = "PORTRAIT";
	public static final String KEY_STATUS = "STATUS";

	/**
	 * Run from the helper's onCreate. The PRIMARY KEY on USERID is what makes insertOrReplace
	 * overwrite a row instead of adding a second one.
	 */
	static final String CREATE_SQL = "create table if not exists " + TABLENAME + "("
			+ KEY_USERID + " text PRIMARY KEY not null," + KEY_USERNAME + " text,"
			+ KEY_PORTRAIT + " text," + KEY_STATUS + " text)";

	private SQLiteOpenHelper dbHelper;

	UserInfosDao(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * 新增，用户Id已存在时替换
	 */
	public void insertOrReplace(UserInfos entity) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_USERID, entity.getUserid());
		values.put(KEY_USERNAME, entity.getUsername());
		values.put(KEY_PORTRAIT, entity.getPortrait());
		values.put(KEY_STATUS, entity.getStatus());
		// With CONFLICT_REPLACE, saving an existing id replaces the whole old row, so a null field
		// in the entity clears that column.
		db.insertWithOnConflict(TABLENAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 按用户Id查询，没有时返回 null
	 */
	public UserInfos load(String userid) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLENAME, null, KEY_USERID + "=?", new String[] { userid }, null, null, null);
		UserInfos entity = null;
		if (cursor.moveToFirst()) {
			entity = new UserInfos();
			entity.setUserid(cursor.getString(cursor.getColumnIndex(KEY_USERID)));
			entity.setUsername(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
			entity.setPortrait(cursor.getString(cursor.getColumnIndex(KEY_PORTRAIT)));
			entity.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
		}
		cursor.close();
		return entity;
	}

	/**
	 * 清空
	 */
	public void deleteAll() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLENAME, null, null);
	}

}

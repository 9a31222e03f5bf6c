/*
 * Stores and reads each logged-in account's friend list in the friend table. Rows are keyed by the
 * pair of landing id and friend user id. insert calls existUser first, then either updates the
 * matching row or adds a new one, so a friend written only through insert appears once per
 * account. Every method opens the database through the single ManagerSQLiteHelper built in the
 * constructor. queryFriendData, delete and exist filter by landing id alone.
 */
package com.talmeren.wph.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmeren.wph.entitys.FriendMain;

import java.util.ArrayList;

public class DBFriendHelper extends BaseDBOpenHelper{

	private ManagerSQLiteHelper dbHelper;
	public DBFriendHelper(Context mContext) {
		super();
		dbHelper = new ManagerSQLiteHelper(mContext);// 创建数据库
	}
	
	/**
	 * 新增好友
	 * @param landingId 当前登录账号 Id
	 * @param mInfo 好友信息
	 */
	public void insert(String landingId,FriendMain.FriendInfo mInfo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			
			// The pair is looked up first, and update then rewrites every column except the two
			// keys, so an existing row keeps its id.
			if(existUser(landingId,mInfo.getUser_id())){//存在，更新
				update(landingId,mInfo);
			}else{
				String sql = "insert into "+KEY_FRIEND_TABLE
						+"("+KEY_LANDING_ID+","+KEY_USER_ID+","+KEY_SEX+","+KEY_HEAD_IMAGE+","+KEY_USER_NC+","+KEY_REMARK_NAME+","+KEY_USER_NAME
						+") values(?,?,?,?,?,?,?)";
				db.execSQL(sql, new Object[]{landingId,mInfo.getUser_id(),mInfo.getSex(),mInfo.getHeadimg(),mInfo.getNickname(),mInfo.getRemark_name(),mInfo.getUser_name()});
				db.close();
			}
		}
	}
	
	/**
	 * 查询当前指定用户的好友列表
	 * @param landingId 当前登录账号Id
	 */
	public ArrayList<FriendMain.FriendInfo> queryFriendData(String landingId){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ArrayList<FriendMain.FriendInfo> list = new ArrayList<FriendMain.FriendInfo>();
		if (db.isOpen()) {
			// An account with no rows, or a database that is not open, yields an empty list and
			// never null.
			String sql = "select * from "+KEY_FRIEND_TABLE+" where "+KEY_LANDING_ID+"=? ";
			Cursor cursor = db.rawQuery(sql, new String[]{landingId});
			while (cursor.moveToNext()) {
				FriendMain.FriendInfo mFriendInfo = new FriendMain.FriendInfo();
				// Columns are read by name through getColumnIndex, so the id and landing id
				// columns returned by select * are ignored.
				mFriendInfo.setUser_id(cursor.getString(cursor.getColumnIndex(KEY_USER_ID)));
				mFriendInfo.setSex(cursor.getString(cursor.getColumnIndex(KEY_SEX)));
				mFriendInfo.setHeadimg(cursor.getString(cursor.getColumnIndex(KEY_HEAD_IMAGE)));
				mFriendInfo.setNickname(cursor.getString(cursor.getColumnIndex(KEY_USER_NC)));
				mFriendInfo.setRemark_name(cursor.getString(cursor.getColumnIndex(KEY_REMARK_NAME)));
				mFriendInfo.setUser_name(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
				list.add(mFriendInfo);
			}
			cursor.close();
			db.close();
		}
		return list;
	}
	
	public void update(String landingId,FriendMain.FriendInfo mInfo){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(KEY_SEX, mInfo.getSex());
			values.put(KEY_HEAD_IMAGE, mInfo.getHeadimg());
			values.put(KEY_USER_NC, mInfo.getNickname());
			values.put(KEY_REMARK_NAME, mInfo.getRemark_name());
			values.put(KEY_USER_NAME, mInfo.getUser_name());
			// Only the row matching both landing id and user id changes; if none matches, nothing
			// is written and no row is added.
			db.update(KEY_FRIEND_TABLE, values, KEY_LANDING_ID+"=? and "+KEY_USER_ID+"=? ", new String[]{landingId,mInfo.getUser_id()});
			db.close();
		}
	}
	
	/**
	 * 删除当前指定的用户的好友列表
	 */
	public  void delete(String landingId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Removes every friend row of this account and leaves other accounts' rows in place.
		db.execSQL("delete from "+KEY_FRIEND_TABLE+" where "+KEY_LANDING_ID+"=?",new Object[]{landingId});
		db.close();
	}
	/**
	 * 
	 * @param landingId 当前登录账号Id
	 * @param userId 用户Id
	 */
	public boolean existUser(String landingId,String userId) {
		Cursor c;
		boolean isExist = false;
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();	

		// A null column list asks for all columns, but only the row count matters here.
		c = mDb.query(KEY_FRIEND_TABLE, null, KEY_LANDING_ID+"=? and "+KEY_USER_ID+"=? ", new String[]{landingId,userId}, null, null, null);// 指定条件查询
		if (c != null) {// 查询是否包含
			if (c.getCount() > 0) {
				isExist = true;
			}
			c.close();
		}
		return isExist;
	}
	
	
	/**
	 *  判断当前指定用户好友是否存在
	 * @param landingId  当前登陆账号
	 */
	public boolean exist(String landingId) {
		Cursor c;
		boolean isExist = false;
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();	

		// Same check as existUser but on landing id alone, so it is true once the account has at
		// least one friend row.
		c = mDb.query(KEY_FRIEND_TABLE, null, KEY_LANDING_ID+"=?", new String[]{landingId}, null, null, null);// 指定条件查询
		if (c != null) {// 查询是否包含
			if (c.getCount() > 0) {
				isExist = true;
			}
			c.close();
		}
		return isExist;
	}
	
	
}

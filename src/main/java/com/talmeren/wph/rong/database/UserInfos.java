/*
 * Plain row object for the user info table, with one field per column, read and written by
 * UserInfosDao.
 */
package com.talmeren.wph.rong.database;

/**
 * 融云用户信息缓存（好友的显示名与头像）
 */
public class UserInfos {

	private String userid; // 用户Id
	private String username; // 显示名：备注，无备注时为昵称
	private String portrait; // 头像地址
	private String status; // 状态，"1" 为好友

	/**
	 * The no-argument constructor lets UserInfosDao.load create an empty entity and fill it column
	 * by column.
	 */
	public UserInfos() {
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}

/*
 * Read-only Gson model of the user returned by login; fields are filled by name from the JSON and
 * keep their defaults (null, or 0 for supplier_id) when a key is missing.
 */
package com.talmeren.wph.entitys;

/**
 * 登录返回的用户信息 (userLoginUri / wxLoginUri 的 responseData)
 */
public class LoginMain {

	private String user_id;
	private String username;
	private String password;
	private String nickname;
	private String sex;
	private String birthday;
	private String headimg;
	/**
	 * Declared as int, so a non-numeric value in the JSON makes Gson fail the whole parse.
	 */
	private int supplier_id;
	private String supplier_name;
	private String cloud_token;
	private String unionid;

	public String getUser_id() {
		return user_id;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getHeadimg() {
		return headimg;
	}

	public int getSupplier_id() {
		return supplier_id;
	}

	public String getSupplier_name() {
		return supplier_name;
	}

	public String getCloud_token() {
		return cloud_token;
	}

	public String getUnionid() {
		return unionid;
	}
}

/*
 * Gson models for the third-party login: WXToken holds the access token and openid, and the nested
 * XWUserInfo holds the user's profile.
 */
package com.talmeren.wph.entitys;

/**
 * 微信 access_token 返回
 */
public class WXToken {

	private String access_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}

	/**
	 * 微信用户信息 (sns/userinfo 返回)
	 */
	public static class XWUserInfo {

		private String openid;
		private String nickname;
		/** 1 男, 2 女, 0 未知 */
		private String sex;
		private String unionid;
		private String headimgurl;

		public String getOpenid() {
			return openid;
		}

		public String getNickname() {
			return nickname;
		}

		/**
		 * Uses the 1/2/0 coding, unlike the app's own codes of "0" for female and "1" for male, so
		 * the two sets of values are not interchangeable.
		 */
		public String getSex() {
			return sex;
		}

		public String getUnionid() {
			return unionid;
		}

		public String getHeadimgurl() {
			return headimgurl;
		}
	}
}

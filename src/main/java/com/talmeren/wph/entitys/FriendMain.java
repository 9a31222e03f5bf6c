/*
 * Gson model for one page of friends or search results: users holds the entries and surplus the
 * count still on the server. FriendInfo is Serializable so it can be put into an Intent or Bundle,
 * and its setters let local code build or edit entries.
 */
package com.talmeren.wph.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * 好友列表 (friendListUri / friendSearchUri 的 responseData)
 */
public class FriendMain {

	/**
	 * null when the response omits the key, so it must be checked before iterating.
	 */
	private List<FriendInfo> users;
	/** 服务器上剩余的条数 */
	private int surplus;

	public List<FriendInfo> getUsers() {
		return users;
	}

	public int getSurplus() {
		return surplus;
	}

	/**
	 * 好友信息
	 */
	public static class FriendInfo implements Serializable {

		private String user_id;
		private String user_name;
		private String nickname;
		private String remark_name;
		private String headimg;
		/** "0" 女, 其它 男 */
		private String sex;
		/** 是否已在群组中 (本地使用) */
		private boolean isIntoGroup;

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getRemark_name() {
			return remark_name;
		}

		public void setRemark_name(String remark_name) {
			this.remark_name = remark_name;
		}

		public String getHeadimg() {
			return headimg;
		}

		public void setHeadimg(String headimg) {
			this.headimg = headimg;
		}

		public String getSex() {
			return sex;
		}

		public void setSex(String sex) {
			this.sex = sex;
		}

		/**
		 * The field is never in the JSON keys used here, so it stays false until local code sets
		 * it.
		 */
		public boolean isIntoGroup() {
			return isIntoGroup;
		}

		public void setIntoGroup(boolean isIntoGroup) {
			this.isIntoGroup = isIntoGroup;
		}
	}
}

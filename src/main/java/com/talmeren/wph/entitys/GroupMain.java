/*
 * Holds two Gson models: GroupInfo, a read-only group id and name, and GroupMember, a Serializable
 * member row that carries a string admin flag and has setters for local edits.
 */
package com.talmeren.wph.entitys;

import java.io.Serializable;

/**
 * 群组
 */
public class GroupMain {

	/**
	 * 群组信息
	 */
	public static class GroupInfo {

		private String group_id;
		private String group_name;

		public String getGroup_id() {
			return group_id;
		}

		public String getGroup_name() {
			return group_name;
		}
	}

	/**
	 * 群组成员
	 */
	public static class GroupMember implements Serializable {

		private String user_id;
		private String user_name;
		private String nickname;
		private String remark_name;
		private String headimg;
		private String sex;
		/** "1" 管理员, "0" 普通成员 */
		private String isAdmin;

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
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

		public void setSex(String sex) {
			this.sex = sex;
		}

		/**
		 * null when the key is missing; only the codes documented on the field are defined.
		 */
		public String getIsAdmin() {
			return isAdmin;
		}

		public void setIsAdmin(String isAdmin) {
			this.isAdmin = isAdmin;
		}
	}
}

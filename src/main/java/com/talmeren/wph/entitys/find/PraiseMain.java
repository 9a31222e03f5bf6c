/*
 * Gson models for likes: PraiseMain is one page of users who liked, together with the number still
 * left on the server; PraiseInfo is one such user; SubPraise is the reply to liking or unliking
 * and carries the new total.
 */
package com.talmeren.wph.entitys.find;

import java.util.List;

/**
 * 赞过的用户列表 (praiseListUri 的 responseData)
 */
public class PraiseMain {

	private List<PraiseInfo> users;
	/** 服务器上剩余的条数 */
	private int surplus;

	public List<PraiseInfo> getUsers() {
		return users;
	}

	public int getSurplus() {
		return surplus;
	}

	/**
	 * 赞过的用户
	 */
	public static class PraiseInfo {

		private String user_id;
		private String headimg;
		private String nickname;

		public String getUser_id() {
			return user_id;
		}

		public String getHeadimg() {
			return headimg;
		}

		public String getNickname() {
			return nickname;
		}
	}

	/**
	 * 点赞/取消点赞的返回 (praiseUri 的 responseData)
	 */
	public static class SubPraise {

		private String user_id;
		private String headimg;
		/** 点赞总数 */
		private int count;

		public String getUser_id() {
			return user_id;
		}

		public String getHeadimg() {
			return headimg;
		}

		/**
		 * 0 when the key is missing from the reply.
		 */
		public int getCount() {
			return count;
		}
	}
}

/*
 * Models the reply of the post-list request: a page of posts and the count still on the server.
 * Each TrendsInfo carries its images, the users who liked it and its leading comments. Its setters
 * let the likes, comments and like state of a post change in place. Owner and position record
 * which local list and slot the post sits in. TrendsInfo, PraiseUser and CommentInfo are
 * Serializable, so a post can be put whole into an Intent or Bundle.
 */
package com.talmeren.wph.entitys.find;

import java.io.Serializable;
import java.util.List;

/**
 * 动态列表 (trendsListUri 的 responseData)
 */
public class TrendsMain {

	private List<TrendsInfo> shares;
	/** 服务器上剩余的条数 */
	private int surplus;

	public List<TrendsInfo> getShares() {
		return shares;
	}

	public int getSurplus() {
		return surplus;
	}

	/**
	 * 动态信息
	 */
	public static class TrendsInfo implements Serializable {

		private String id;
		private String user_id;
		private String share_user_headimg;
		private String nickname;
		private String create_time;
		private String content;
		/** 图片地址 */
		private String[] imgs;
		/** 点赞的用户 */
		private List<PraiseUser> up;
		/**
		 * Holds CommentInfo entries. setComments swaps in a whole new list rather than editing
		 * this one, so anyone holding the old list reference will not see the change.
		 */
		private List<CommentInfo> comments;
		/** "1" 已赞, "0" 未赞 */
		private String has_up;
		/** 所在列表 (本地使用) */
		private String owner;
		/** 在列表中的位置 (本地使用) */
		private int position;

		public String getId() {
			return id;
		}

		public String getUser_id() {
			return user_id;
		}

		public String getShare_user_headimg() {
			return share_user_headimg;
		}

		public String getNickname() {
			return nickname;
		}

		public String getCreate_time() {
			return create_time;
		}

		public String getContent() {
			return content;
		}

		public String[] getImgs() {
			return imgs;
		}

		public List<PraiseUser> getUp() {
			return up;
		}

		public void setUp(List<PraiseUser> up) {
			this.up = up;
		}

		public List<CommentInfo> getComments() {
			return comments;
		}

		public void setComments(List<CommentInfo> comments) {
			this.comments = comments;
		}

		/**
		 * The value is a String, so compare it with equals("1") rather than ==.
		 */
		public String getHas_up() {
			return has_up;
		}

		public void setHas_up(String has_up) {
			this.has_up = has_up;
		}

		public String getOwner() {
			return owner;
		}

		public void setOwner(String owner) {
			this.owner = owner;
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}

	/**
	 * 点赞的用户
	 */
	public static class PraiseUser implements Serializable {

		private String up_user_id;
		private String up_user_headimg;

		public String getUp_user_id() {
			return up_user_id;
		}

		public void setUp_user_id(String up_user_id) {
			this.up_user_id = up_user_id;
		}

		public String getUp_user_headimg() {
			return up_user_headimg;
		}

		public void setUp_user_headimg(String up_user_headimg) {
			this.up_user_headimg = up_user_headimg;
		}
	}

	/**
	 * 动态的第一条评论
	 */
	public static class CommentInfo implements Serializable {

		/**
		 * Values such as totalReview and flag are kept as strings, so a count like "3" has to be
		 * parsed before any arithmetic.
		 */
		private String comment_id;
		private String nickname;
		private String content;
		/** 评论总数 */
		private String totalReview;
		/** "0" 新增, "1" 删除 (本地使用) */
		private String flag;

		public String getComment_id() {
			return comment_id;
		}

		public void setComment_id(String comment_id) {
			this.comment_id = comment_id;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getTotalReview() {
			return totalReview;
		}

		public void setTotalReview(String totalReview) {
			this.totalReview = totalReview;
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}
	}
}

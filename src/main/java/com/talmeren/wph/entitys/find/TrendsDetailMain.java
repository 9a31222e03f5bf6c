/*
 * Models the reply of the post-detail comment request: one page of comments and the count still
 * left on the server, with a nested type per comment and one for the reply after posting a
 * comment. The outer class and SubComment have getters only, so their fields can be filled only by
 * reflection-style mapping, and the field names must match the response keys.
 */
package com.talmeren.wph.entitys.find;

import java.util.List;

/**
 * 动态详情的评论列表 (trendsDetailUri 的 responseData)
 */
public class TrendsDetailMain {

	/**
	 * Stays null unless the response mapping sets it, so check it before iterating.
	 */
	private List<CommentDetailInfo> comment;
	/** 服务器上剩余的条数 */
	private int surplus;

	public List<CommentDetailInfo> getComment() {
		return comment;
	}

	public int getSurplus() {
		return surplus;
	}

	/**
	 * 评论信息
	 */
	public static class CommentDetailInfo {

		private String id;
		private String share_id;
		private String user_id;
		private String headimg;
		private String nickname;
		private String content;
		private String send_time;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setShare_id(String share_id) {
			this.share_id = share_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public String getHeadimg() {
			return headimg;
		}

		public void setHeadimg(String headimg) {
			this.headimg = headimg;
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

		public String getSend_time() {
			return send_time;
		}

		public void setSend_time(String send_time) {
			this.send_time = send_time;
		}
	}

	/**
	 * 发表评论的返回 (trendsCommentUri 的 responseData)
	 */
	public static class SubComment {

		private String comment_id;
		private String send_time;

		public String getComment_id() {
			return comment_id;
		}

		public String getSend_time() {
			return send_time;
		}
	}
}

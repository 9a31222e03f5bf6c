/*
 * Serializable Gson model holding only a followed user's id.
 */
package com.talmeren.wph.entitys.find;

import java.io.Serializable;

/**
 * 关注的用户
 */
public class FollowInfo implements Serializable {

	private String user_id;

	public String getUser_id() {
		return user_id;
	}
}

/*
 * Reply whose data lists requests, each pairing a string id with a User.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.net.ResultInfo;

import java.util.List;

/**
 * 收到的好友请求
 */
public class FriendsRequestResultInfo extends ResultInfo {
	private static final long serialVersionUID = 1L;
	public List<FriendsRequest> data;

	public class FriendsRequest {
		public String id;
		public User user;
	}
}

package com.ralrotix.youbu.bean;

import com.ralrotix.base.net.ResultInfo;

import java.util.List;

/**
 * 收到的好友请求
 */
public class FriendsRequestResultInfo extends ResultInfo {
	private static final long serialVersionUID = 1L;
	public List<FriendsRequest> data;

	/**
	 * timestamp is a long; type and state are kept as they come in the response.
	 */
	public class FriendsRequest {
		public String id;
		public String friend;
		public String proposer;
		public long timestamp;
		public String type;
		public int state;
		public User user;
	}
}

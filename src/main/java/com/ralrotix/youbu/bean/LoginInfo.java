/*
 * Response model for login: ResultInfo extended with a data payload holding the account's profile
 * fields, token and friends list.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.net.ResultInfo;

import java.util.List;

public class LoginInfo extends ResultInfo {
	private static final long serialVersionUID = -6659146976731890004L;
	public Data data;

	public static final int NO_REGISTER = 2;
	public static final int NO_EMAIL_PASS = 3;

	/**
	 * Data is an inner, non-static class, so each instance is tied to an enclosing LoginInfo.
	 */
	public class Data {
		public String id;
		public String phone;
		public String email;
		public String username;
		public int age;
		public double weight;
		public int goal;
		public int stature;
		public String img;
		public String alias;
		public String token;
		public boolean sex;
		public List<User> friends;
	}
}

/*
 * Response model for registration whose data carries an id; constants 2 to 5 name username,
 * password, email and phone error states.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.net.ResultInfo;

public class RegisterInfo extends ResultInfo {
	public static final int STATE_USERNAME_ERROR = 2;
	public static final int STATE_PWD_ERROR = 3;
	public static final int STATE_EMAIL_ERROR = 4;
	public static final int STATE_PHONE_ERROR = 5;
	public Data data;

	public class Data {
		public String id;
	}
}

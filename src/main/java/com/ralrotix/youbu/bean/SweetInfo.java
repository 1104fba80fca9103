/*
 * Response model that pairs myself and lover User records with a shared id, name, icon, soliloquy,
 * isOpen flag and pending FriendsRequest list.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.youbu.bean.FriendsRequestResultInfo.FriendsRequest;

import java.util.List;

public class SweetInfo extends ResultInfo {
	public static final int STATUS_HAVE_LOVER_REQUEST = 2;
	public Data data;

	public class Data {
		public String id;
		public String name;
		public String icon;
		public String soliloquy;
		public boolean isOpen;
		public List<FriendsRequest> requests;
		public User myself;
		public User lover;
	}
}

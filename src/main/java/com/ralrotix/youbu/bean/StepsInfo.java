/*
 * Response model for step history: a list of entries with time, count and goal, plus page and size
 * values.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.net.ResultInfo;

import java.util.ArrayList;
import java.util.Date;

public class StepsInfo extends ResultInfo {
	private static final long serialVersionUID = -1593951695089746739L;
	public ArrayList<Data> data;
	public int page;
	public int size;

	public class Data {
		public Date time;
		public int count;
		public int goal;
	}

}

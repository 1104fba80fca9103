/*
 * One timed step-count sample tied to a user id, with a goal and an upload flag; it has the same
 * shape as HourSteps plus uid. A date is set as a Date or as text parsed by UtilTime.str2Date, and
 * it is read back through UtilTime.getSecondFormat.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.util.UtilTime;

import java.util.Calendar;
import java.util.Date;

public class Steps {

	private Date date;
	private int count;
	private int goal;
	private boolean upload;
	private String uid;

	public Steps() {

	}

	/**
	 * Parses time through UtilTime.str2Date; upload starts as false.
	 */
	public Steps(String uid, String time, int count, int goal) {
		this.uid = uid;
		date = UtilTime.str2Date(time);
		this.count = count;
		this.goal = goal;
	}

	/**
	 * Gives the day of month in the default time zone; it throws when date is unset.
	 */
	public int getDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public String getDate() {
		return UtilTime.getSecondFormat(date);
	}

	public void setDate(Date d) {
		date = d;
	}

	public void setDate(String time) {
		date = UtilTime.str2Date(time);
	}

	public String getMonth() {
		return UtilTime.dateMonth(date);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getGoal() {
		return goal;
	}

	public void setGoal(int goal) {
		this.goal = goal;
	}

	public boolean isUpload() {
		return upload;
	}

	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}

/*
 * Holds one step-count sample: a timestamp, a step count, a goal and an upload flag. A date is set
 * either as a Date or as text parsed by UtilTime.str2Date. It is read back as text from
 * UtilTime.getSecondFormat, or as a day of month or a month.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.util.UtilTime;

import java.util.Calendar;
import java.util.Date;

public class HourSteps {

	private Date date;
	private int count;
	private int goal;
	private boolean upload;

	public HourSteps() {
	}

	public HourSteps(String time, int count, int goal) {
		date = UtilTime.str2Date(time);
		this.count = count;
		this.goal = goal;
	}

	/**
	 * Reads the day of month in the default time zone. date must be set first, because
	 * Calendar.setTime on a null date throws.
	 */
	public int getDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public String getDate() {
		return UtilTime.getSecondFormat(date);
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDate(String createtime) {
		date = UtilTime.str2Date(createtime);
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

}

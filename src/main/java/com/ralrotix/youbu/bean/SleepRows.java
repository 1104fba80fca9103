/*
 * Holds one night's sleep summary: start and end times; deep, light, falling-asleep and awake
 * lengths; and deep-sleep and awake counts. Getters turn the times into text through
 * UtilTime.getSecondFormat. They also derive a quality label and give each phase's share of the
 * total as a percent string, using the inherited getFormat.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.util.UtilFormat;
import com.ralrotix.base.util.UtilTime;

import java.util.Date;

public class SleepRows extends UtilFormat {

	private int id;
	private Date sleepTime; // 睡眠开始时刻
	private Date awakeTime; // 睡眠结束时刻
	private double darkSleepLength; // 深度睡眠长度
	private double lightSleepLength; // 浅度睡眠长度
	private double fallAsleepLength; // 入睡长度
	private double awakeLength; // 清醒长度
	private int darkSleepCount; // 深度睡眠次数
	private int awakeCount; // 清醒次数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSleepTime() {
		return UtilTime.getSecondFormat(sleepTime);
	}

	public void setSleepTime(Date sleepTime) {
		this.sleepTime = sleepTime;
	}

	public String getAwakeTime() {
		return UtilTime.getSecondFormat(awakeTime);
	}

	public void setAwakeTime(Date awakeTime) {
		this.awakeTime = awakeTime;
	}

	public double getDarkSleepLength() {
		return darkSleepLength;
	}

	public void setDarkSleepLength(double darkSleepLength) {
		this.darkSleepLength = darkSleepLength;
	}

	public double getLightSleepLength() {
		return lightSleepLength;
	}

	public void setLightSleepLength(double lightSleepLength) {
		this.lightSleepLength = lightSleepLength;
	}

	public double getFallAsleepLength() {
		return fallAsleepLength;
	}

	public void setFallAsleepLength(double fallAsleepLength) {
		this.fallAsleepLength = fallAsleepLength;
	}

	public double getAwakeLength() {
		return awakeLength;
	}

	public void setAwakeLength(double awakeLength) {
		this.awakeLength = awakeLength;
	}

	public int getDarkSleepCount() {
		return darkSleepCount;
	}

	public void setDarkSleepCount(int darkSleepCount) {
		this.darkSleepCount = darkSleepCount;
	}

	public int getAwakeCount() {
		return awakeCount;
	}

	public void setAwakeCount(int awakeCount) {
		this.awakeCount = awakeCount;
	}

	/**
	 * Rates by sleep length (deep plus light) and counts. Under 5 with more than 10 wakes gives
	 * the first label. Over 7 with fewer than 9 wakes and at least 5 deep sleeps gives the second.
	 * Anything else gives the third: length 8, 3 wakes and 4 deep sleeps falls through to it.
	 */
	public String getLvl() {
		if (getSleepLength() < 5 && getAwakeCount() > 10) {
			return "较差";
		} else if (getSleepLength() > 7 && getAwakeCount() < 9
				&& getDarkSleepCount() >= 5) {
			return "良好";
		} else {
			return "一般";
		}
	}

	/**
	 * Divides by getAllTime, which includes awake time, so the four shares sum to about 100. A
	 * zero total returns 0% rather than dividing by zero. For example, light 60 of a 240 total
	 * passes 25.0 to getFormat.
	 */
	public String getLightSleepRatio() {
		return getAllTime() == 0 ? "0%" : getFormat((lightSleepLength
				/ getAllTime() * 100))
				+ "%";
	}

	public String getDeepSleepRatio() {
		return getAllTime() == 0 ? "0%" : getFormat((darkSleepLength
				/ getAllTime() * 100))
				+ "%";
	}

	public String getFallAsleepRatio() {
		return getAllTime() == 0 ? "0%" : getFormat((fallAsleepLength
				/ getAllTime() * 100))
				+ "%";
	}

	public String getAwakeRatio() {
		return getAllTime() == 0 ? "0%" : getFormat((awakeLength
				/ getAllTime() * 100))
				+ "%";
	}

	/**
	 * Leaves out falling-asleep and awake time, unlike getAllTime.
	 */
	public double getSleepLength() {
		return darkSleepLength + lightSleepLength;
	}

	public double getAllTime() {
		return darkSleepLength + lightSleepLength + fallAsleepLength
				+ awakeLength;
	}

}

package com.ralrotix.youbu.bean;

import com.ralrotix.base.util.O;
import com.ralrotix.base.util.UtilFormat;
import com.ralrotix.base.util.UtilTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Derives sleep figures from Steps samples. Each sample counts as one INTERVAL of 15.
 */
public class SleepParams extends UtilFormat {

	private static final String TAG = "SleepParams";

	private int deepSleepCount;
	private double lightSleepLength;
	private double deepSleepLength;
	private Date awakeTime; // 睡眠结束时刻
	private Date sleepTime; // 睡眠开始时刻
	private double fallAsleepLength; // 入睡长度
	private double awakeLength; // 清醒长度
	private int awakeCount; // 清醒次数

	/**
	 * A sample under 100 steps counts as asleep, and one under 5 counts as deep sleep.
	 */
	private final int NO_SLEEP_LINE = 100;
	private final int FALL_ASLEEP = 90;
	private final int DEEP_SLEEP_LINE = 5;
	private final double INTERVAL = 15;

	/**
	 * With 0 or 1 samples, or no asleep run, nothing is computed, so the lengths and counts stay 0
	 * and the times stay null. Otherwise the run's first sample gives the sleep time and the end of
	 * its last sample the wake time.
	 */
	public SleepParams(List<Steps> stepsArr) {
		if (stepsArr.size() > 1) {
			List<Steps> newArr = getSleepTimeList(stepsArr);
			for (Steps s : newArr)
				O.o(TAG,
						"sleep Time: " + s.getDate() + " steps:" + s.getCount());
			setSleepLenght(newArr);
			setSleepCount(newArr);
			if (!newArr.isEmpty()) {
				setSleepTime(UtilTime.str2Date(newArr.get(0).getDate()));
				setAwakeTime(new Date(UtilTime.str2Date(newArr.get(newArr.size() - 1).getDate()).getTime()
						+ (long) (INTERVAL * 60 * 1000)));
			}
		}
	}

	/**
	 * Returns the samples of the longest asleep run, in order, or none when no run exists. Because
	 * of >=, ties go to the later run: runs [2,5] and [8,11] pick [8,11].
	 */
	public List<Steps> getSleepTimeList(List<Steps> stepsArr) {
		List<Steps> sleepSteps = new ArrayList<Steps>();
		List<int[]> sleepTimeArr = getSleepTime(stepsArr);
		if (sleepTimeArr.isEmpty()) {
			return sleepSteps;
		}
		int max = 0;// 取最长的时间
		int maxIndex = 0;
		for (int i = 0; i < sleepTimeArr.size(); i++) {
			int sleeptime[] = sleepTimeArr.get(i);
			int tmp = sleeptime[1] - sleeptime[0];
			if (tmp >= max) {
				maxIndex = i;// 最长的时间坐标
				max = tmp;
			}
		}
		for (int i = sleepTimeArr.get(maxIndex)[0]; i <= sleepTimeArr
				.get(maxIndex)[1]; i++) {
			sleepSteps.add(stepsArr.get(i)); // 储存 睡觉 步数信息，判断 深度睡眠 用
		}
		return sleepSteps;
	}

	/**
	 * Splits samples into runs of consecutive counts under 100, as inclusive [start, end] index
	 * pairs. Counts 120,30,0,10,200,5 give [1,3] and [5,5].
	 */
	public List<int[]> getSleepTime(List<Steps> stepsArr) {
		List<int[]> sleepTimeArr = new ArrayList<int[]>();
		int start = -1;
		for (int i = 0; i < stepsArr.size(); i++) {
			Steps sd = stepsArr.get(i);
			if (sd.getCount() < NO_SLEEP_LINE) {
				if (start == -1)
					start = i;
			} else {
				if (start != -1) {
					int sleeptime[] = { start, i - 1 };
					start = -1;
					sleepTimeArr.add(sleeptime);
				}
			}
			// A run still open at the last sample is closed here, because no sample of 100 or more
			// follows to close it.
			if (i == stepsArr.size() - 1) {
				if (start != -1 && sd.getCount() < NO_SLEEP_LINE) {
					int sleeptime[] = { start, i };
					start = -1;
					sleepTimeArr.add(sleeptime);
				}
			}
		}
		int max = 0;
		for (int i = 0; i < sleepTimeArr.size(); i++) {
			int[] tmp = sleepTimeArr.get(i);
			int tmpTime = tmp[1] - tmp[0];
			if (max < tmpTime)
				max = tmpTime;
		}
		// Drops runs shorter than half the longest, using integer division: a longest of 5 keeps
		// lengths of 2 and up. Walking backwards keeps remove(i) from shifting indices not yet
		// visited.
		for (int i = sleepTimeArr.size() - 1; i >= 0; i--) { // 剔除长度不到最长时间段一半的时间段
			int[] tmp = sleepTimeArr.get(i);
			int tmpTime = tmp[1] - tmp[0];
			if (tmpTime < max / 2)
				sleepTimeArr.remove(i);
		}
		return sleepTimeArr;
	}

	/**
	 * Every 4th zero sample adds one deep sleep. lazy is not reset by a nonzero count, so
	 * 0,0,3,0,0 gives 1. Wake counts need more than 50 steps and skip the first and last sample;
	 * each wake adds one INTERVAL to the awake length.
	 */
	public void setSleepCount(List<Steps> stepsArr) {
		int deepSleepCount = 0;
		int awakeCount = 0;
		int lazy = 0;
		for (int i = 0; i < stepsArr.size(); i++) {
			Steps sd = stepsArr.get(i);
			int count = sd.getCount();
			if (count == 0) { // 计算深度睡眠 每累计4次步数为 0 算作一次
				lazy++;
				if (lazy == 4) {
					lazy = 0;
					deepSleepCount++;
				}

			}
			if (count > 50 && i != 0 && i != stepsArr.size() - 1) { // 计算 清醒次数
																	// 步数超过50 才算
																	// 不算开头和结尾
				awakeCount++;
			}
		}
		setDeepSleepCount(deepSleepCount);
		this.awakeCount = awakeCount;
		setAwakeLength(awakeCount * INTERVAL);
	}

	/**
	 * Each sample adds one INTERVAL: to deep if under 5, to falling asleep if FALL_ASLEEP or more,
	 * and to light otherwise. 10 samples with 4 under 5 and none of 90 or more give deep 60 and
	 * light 90.
	 */
	public void setSleepLenght(List<Steps> arr) {
		int lightSleepCount = 0;
		int deepSleepCount = 0;
		int lazyCount = 0;
		for (int i = 0; i < arr.size(); i++) {
			Steps sd = arr.get(i);
			if (sd.getCount() < DEEP_SLEEP_LINE)
				deepSleepCount++;
			else if (sd.getCount() >= FALL_ASLEEP)
				lazyCount++;
			else
				lightSleepCount++;
		}
		double lightSleepLength = lightSleepCount * INTERVAL;
		double deepSleepLength = deepSleepCount * INTERVAL;
		double fallAsleepLength = lazyCount * INTERVAL;
		setDeepSleepLength(deepSleepLength);
		setFallAsleepLength(fallAsleepLength);
		setLightSleepLength(lightSleepLength);
	}

	public double getLightSleepLength() {
		return lightSleepLength;
	}

	public void setLightSleepLength(double lightSleepLength) {
		this.lightSleepLength = lightSleepLength;
	}

	public int getDeepSleepCount() {
		return deepSleepCount;
	}

	public void setDeepSleepCount(int deepSleepCount) {
		this.deepSleepCount = deepSleepCount;
	}

	public double getSleepLength() {
		return deepSleepLength + lightSleepLength + fallAsleepLength;
	}

	public Date getAwakeTime() {
		return awakeTime;
	}

	public void setAwakeTime(Date awakeTime) {
		this.awakeTime = awakeTime;
	}

	public Date getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(Date sleepTime) {
		this.sleepTime = sleepTime;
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

	public int getAwakeCount() {
		return awakeCount;
	}

	public void setAwakeCount(int awakeCount) {
		this.awakeCount = awakeCount;
	}

	public double getDeepSleepLength() {
		return deepSleepLength;
	}

	public void setDeepSleepLength(double deepSleepLength) {
		this.deepSleepLength = deepSleepLength;
	}

	/**
	 * 良好 needs 5 or more deep sleeps. 中度 needs at least 3 and a total over 360. && binds before
	 * ?:, so both conditions apply together.
	 */
	public String getLvl() {
		return deepSleepCount >= 5 ? "良好" : deepSleepCount >= 3
				&& getSleepLength() > 360 ? "中度" : "很差";
	}

	/**
	 * Share of getSleepLength as a percentage. A zero length returns "0%" instead of dividing.
	 * Light 90 of 150 gives 60 before getFormat.
	 */
	public String getLightSleepRatio() {
		return getSleepLength() == 0 ? "0%" : getFormat((lightSleepLength
				/ getSleepLength() * 100))
				+ "%";
	}

	public String getDeepSleepRatio() {
		return getSleepLength() == 0 ? "0%" : getFormat((deepSleepLength
				/ getSleepLength() * 100))
				+ "%";
	}

	public String getFallAsleepRatio() {
		return getSleepLength() == 0 ? "0%" : getFormat((fallAsleepLength
				/ getSleepLength() * 100))
				+ "%";
	}

	public String getAwakeRatio() {
		return getSleepLength() == 0 ? "0%" : getFormat((awakeLength
				/ getSleepLength() * 100))
				+ "%";
	}

}

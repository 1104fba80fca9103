/*
 * Shows one past day's step and sleep figures for the logged-in user, opening on yesterday and
 * switching days through a calendar dialog. The shown day lives in the date field: onCreate sets
 * it, onResume redraws it through reInitUi, and a picked date is stored and passed to setUI. setUI
 * refuses today and later days, then fills the step panel from a count taken over that local day
 * and the sleep panel from the stored sleep record. Both panels read the user id from the
 * application's login info.
 */
package com.ralrotix.youbu;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrotix.base.util.O;
import com.ralrotix.base.util.UtilFormat;
import com.ralrotix.base.util.UtilTime;
import com.ralrotix.base.ui.BaseActivity;
import com.ralrotix.youbu.bean.ExerciseParams;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.SleepParams;
import com.ralrotix.youbu.datacenter.DBManager;
import com.ralrotix.youbu.view.CalendarDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HistoryActivity extends BaseActivity {

	private TextView titleView;
	private TextView stepsText;
	private TextView stepsLvlText;
	private TextView stepsGoalText;
	private TextView stepsRatioText;
	private ProgressBar stepsBar;
	private TextView kmText,calText;
	
	/**
	 * The day currently on screen; the date listener and setSteps both overwrite it, so onResume
	 * redraws the last chosen day rather than yesterday.
	 */
	private Date date;
	private TextView sleepLengthText;
	private TextView sleepLvlText;
	private ProgressBar lightSleepBar;
	private ProgressBar deepSleepBar;
	private TextView lightSleepRatio;
	private TextView deepSleepRatio;
	private TextView fallAsleepRatio;
	private TextView awakeRatio;
	private TextView awakeCount;
	private TextView deepCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		
		titleView = (TextView) findViewById(R.id.history_title);
		findViewById(R.id.history_dialog).setOnClickListener(onClickListener);
		findViewById(R.id.history_back).setOnClickListener(onClickListener);
		stepsText = (TextView) findViewById(R.id.history_steps_text);
		stepsLvlText = (TextView) findViewById(R.id.history_steps_lvl);
		stepsBar = (ProgressBar) findViewById(R.id.history_steps_ratio);
		stepsRatioText = (TextView) findViewById(R.id.history_steps_ratio_text);
		stepsGoalText = (TextView) findViewById(R.id.history_steps_goal);
		kmText = (TextView) findViewById(R.id.history_steps_km);
		calText = (TextView) findViewById(R.id.history_steps_cal);
		
		// One 24-hour period before now lands on yesterday, the latest day setUI accepts; the
		// title is set here, but the figures are only filled when onResume calls reInitUi.
		date = new Date(System.currentTimeMillis() - ONEDAY);
		titleView.setText(UtilTime.getDayAndWeekFormat(date));
		
		sleepLengthText = (TextView) findViewById(R.id.history_sleep_length);
		sleepLvlText = (TextView) findViewById(R.id.history_sleep_lvl);
		lightSleepBar = (ProgressBar) findViewById(R.id.history_light_bar);
		deepSleepBar = (ProgressBar) findViewById(R.id.history_deep_bar);
		lightSleepRatio = (TextView) findViewById(R.id.history_light_sleep_ratio);
		deepSleepRatio = (TextView) findViewById(R.id.history_deep_sleep_ratio);
		fallAsleepRatio = (TextView) findViewById(R.id.history_fall_asleep_ratio);
		awakeRatio = (TextView) findViewById(R.id.history_awake_ratio);
		awakeCount = (TextView) findViewById(R.id.history_awake_count);
		deepCount = (TextView) findViewById(R.id.history_deep_count);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		reInitUi();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.history_dialog:
				showCalendar();
				break;
			case R.id.history_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void showCalendar() {
		CalendarDialog calendarDialog = new CalendarDialog();
		calendarDialog.setOnDateChangedListener(onDateChangedListener);
		// The dialog reports the picked day through onDateChangedListener below.
		calendarDialog.show(getFragmentManager(), "date");
	}

	private CalendarDialog.OnDateChangedListener onDateChangedListener = new CalendarDialog.OnDateChangedListener() {
		
		@Override
		public void onChanged(Date date) {
			HistoryActivity.this.date = date;
			setUI(date);
		}
	};
	
	public void reInitUi(){
		setUI(date);
	}

	public void setUI(Date date) {
		int date2today = compareToday(date);
		// only days before today can be shown
		if(date2today <= 0){
			O.show(this, "时间超出范围");
			return;
		}else{
			// Steps go first because setSteps also writes the title and the date field for the day
			// being shown.
			setSteps(date);
			setSleep(date);
		}
	}

	private void setSleep(Date date) {
		String id = ((YoubuApplication) getApplication()).getLoginInfo().data.id;
		// qurySleep gives figures for every day; a day without samples shows zeros.
		SleepParams sleep = DBManager.instance().qurySleep(this, id, date);
		if(sleep != null){
			
			// The headline length is light plus deep length, each divided by 60, so getSleepLength
			// only feeds the bar maximum below.
			double all = sleep.getLightSleepLength()/60.0d;
			double deep = sleep.getDeepSleepLength()/60.0d;
			String length = UtilFormat.getFormat(all+deep);
			sleepLengthText.setText(length);
			sleepLvlText.setText(sleep.getLvl());
			// ProgressBar takes ints, so lengths are scaled by 1000 and truncated to keep three
			// decimals; a length of 7.5 becomes 7500.
			int sleepLength = (int) (1000.0 * sleep.getSleepLength());
			int lightSleepLength = (int) (1000.0 * sleep.getLightSleepLength());
			int deepSleepLength = (int) (1000.0 * sleep.getDeepSleepLength());
			
			lightSleepBar.setMax(sleepLength);
			deepSleepBar.setMax(sleepLength);
			lightSleepBar.setProgress(lightSleepLength);
			// The deep bar gets light plus deep, so both bars share one scale and the deep bar
			// ends where deep sleep ends; light 4000 and deep 2000 on a max of 7500 give 4000 and
			// 6000.
			deepSleepBar.setProgress(lightSleepLength + deepSleepLength);
			setLightSleepRatio(sleep.getLightSleepRatio());
			setDeepSleepRatio(sleep.getDeepSleepRatio());
			setFallAsleepRatio(sleep.getFallAsleepRatio());
			setAwakeRatio(sleep.getAwakeRatio());
			setAwakeCount(sleep.getAwakeCount());
			setDeepCount(sleep.getDeepSleepCount());
		}
	}
	
	public void setLightSleepRatio(String str){
		lightSleepRatio.setText("浅睡时间：" + str);
	}
	
	public void setDeepSleepRatio(String str){
		deepSleepRatio.setText("深睡时间：" + str);
	}
	
	public void setFallAsleepRatio(String str){
		fallAsleepRatio.setText("入睡时间：" + str);
	}
	
	public void setAwakeRatio(String str){
		awakeRatio.setText("醒来时间：" + str);
	}
	
	public void setAwakeCount(int count){
		awakeCount.setText(count + "次");
	}
	
	public void setDeepCount(int count){
		deepCount.setText(count + "次");
	}

	private void setSteps(Date date) {
		int date2today = compareToday(date);
		// Repeats the range check from setUI; a day that is not before today skips the step panel
		// but still updates the title and date field.
		if(date2today >0 ){
			YoubuApplication ya = (YoubuApplication) getApplication();
			LoginInfo loginInfo = ya.getLoginInfo();
			int goal = loginInfo.data.goal;
			
			int count = getStepsCountByDate(date);
			// A result of -1 means no data: the day is shown with 0 steps, under its own title.
			if(count == -1){
				O.show(this, "无数据");
				count = 0;
			}
			// The goal comes from the login info, so the percentage and bar are measured against
			// the user's current goal, not the goal held on that day.
			ExerciseParams exerciseManager = new ExerciseParams(count, goal);
			setSteps(exerciseManager);
		}
		String dateStr = UtilTime.getDayAndWeekFormat(date);
		this.date = date;
		titleView.setText(dateStr);
	}

	private void setSteps(ExerciseParams exerciseManager) {
		stepsText.setText(String.valueOf(exerciseManager.getSteps()));
		// A ratio of 79 gives the low level, 85 the middle level, and 100 or more the high level.
		if (exerciseManager.getRatio() < 80) {
			stepsLvlText.setText("低度活跃");
		} else if (exerciseManager.getRatio() < 100) {
			stepsLvlText.setText("中度活跃");
		} else {
			stepsLvlText.setText("高度活跃");
		}
		// With the goal as maximum, a count above the goal leaves the bar full, since ProgressBar
		// clamps progress to its max.
		stepsBar.setMax(exerciseManager.getGoal());
		stepsBar.setProgress(exerciseManager.getSteps());
		stepsRatioText.setText("已完成：" + exerciseManager.getFormatRatio());
		stepsGoalText.setText("目标：" + exerciseManager.getGoal());
		kmText.setText(exerciseManager.getFormatKM());
		calText.setText(exerciseManager.getFormatCal("0"));
	}
	
	public int getStepsCountByDate(Date date){
		String id = ((YoubuApplication) getApplication()).getLoginInfo().data.id;
		DBManager db = DBManager.instance();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The day's bounds are 23:59:59 and then 00:00:00 of the same date in the default time
		// zone, each turned into a string for the query.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 23, 59, 59);
		String end = UtilTime.getSecondFormat(calendar.getTime());
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
		String start = UtilTime.getSecondFormat(calendar.getTime());
		// The end bound is passed before the start bound.
		return db.queryStepsCount(this,  id, end, start);
	}

	public int compareToday(Date date) {
		long now = System.currentTimeMillis();
		TimeZone zone = TimeZone.getDefault();
		// Adding the zone offset before dividing makes day numbers change at local midnight; at
		// offset +8 h, 01:00 local is still counted in that local day, not the previous UTC day.
		long today = (now + zone.getOffset(now))/ONEDAY;
		long changDay = (date.getTime() + zone.getOffset(date.getTime()))/ONEDAY;
		// Days are counted as whole 86400000 ms periods of local time, so day boundaries fall at
		// local midnight. A positive result means the date is before today; yesterday gives 1.
		return (int) (today - changDay);
	}

	/**
	 * Milliseconds in one day, used both to step back to yesterday and to number days in
	 * compareToday.
	 */
	private final int ONEDAY = 86400000;
}

/*
 * Lets the user turn a sleep reminder on or off and pick its time, and saves that choice when the
 * screen is left. The SleepAlarm is loaded from storage under SLEEP_ALARM_OBJ, or created with id
 * -1 when none is stored. The picker and the switch write into that object as they change. onPause
 * saves it, copies its open flag into Preferences and passes it to ClockActivity.schedule with the
 * sleep type.
 */
package com.ralrotix.youbu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ralrotix.base.util.SaveObject;
import com.ralrotix.youbu.bean.SleepAlarm;
import com.ralrotix.youbu.datacenter.Preferences;
import com.ralrotix.youbu.service.AlarmReceiver;
import com.ralrotix.youbu.view.TimePicker;

/**
 * 开启睡眠提醒
 */
public class OpenSleepAlarmActivity extends Activity {

	private TimePicker timePacker;
	private CompoundButton optionBox;
	private SleepAlarm sleepAlarm;
	/**
	 * 睡眠提醒存储
	 */
	public static final String SLEEP_ALARM_OBJ="SLEEP_ALARM_OBJ";	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_alarm);
		findViewById(R.id.back).setOnClickListener(onClickListener);
		timePacker = (TimePicker) findViewById(R.id.sleep_remind_time);
		sleepAlarm=(SleepAlarm) SaveObject.qury(this,SLEEP_ALARM_OBJ);
		if(sleepAlarm==null){
			sleepAlarm=new SleepAlarm();
			// A new alarm gets id -1. The picker keeps its default time, because hour and minute
			// are read only from a stored alarm.
			sleepAlarm.setId(-1);
		}else{
			timePacker.setCurrentHour(sleepAlarm.getHour());
			timePacker.setCurrentMinute(sleepAlarm.getMinute());
		}
		timePacker.setOnTimeChangedListener(onTimeChangedListener);
		// A closed alarm hides the time picker.
		if(!sleepAlarm.isOpen()){
			timePacker.setVisibility(View.GONE);
		}
		optionBox = (CompoundButton) findViewById(R.id.sleep_remind_switch);
		// The listener is attached before setChecked, so restoring the saved state also runs it,
		// which sets the open flag and the picker visibility again.
		optionBox.setOnCheckedChangeListener(onCheckedChangeListener);
		optionBox.setChecked(sleepAlarm.isOpen());
	}

	@Override
	protected void onPause() {
		super.onPause();
		//保存睡眠提醒设置
		SaveObject.save(sleepAlarm, this,SLEEP_ALARM_OBJ);
		Preferences.setSleepOpen(this, sleepAlarm.isOpen());
		ClockActivity.schedule(this, sleepAlarm, AlarmReceiver.T_SLEEP);
	}

	private TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener() {

		// Each change updates sleepAlarm in memory only; nothing is stored until onPause.
		@Override
		public void onTimeChanged(int hour, int minute) {
			//保存闹铃设置
			sleepAlarm.setHour(hour);
			sleepAlarm.setMinute(minute);
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.back){
				finish();
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.sleep_remind_switch:
				// The switch sets the open flag, and the picker is shown only while the reminder
				// is enabled.
				sleepAlarm.setOpen(isChecked);
				if (isChecked) {
					timePacker.setVisibility(View.VISIBLE);
				} else {
					timePacker.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
}

/*
 * Shows the reminder settings menu, where each row opens its own settings activity and each row's
 * summary is rebuilt from stored state on every resume. Phone, SMS and long-time states come from
 * Preferences flags. The open-alarm count and the sleep time come from objects read through
 * SaveObject.qury under ALARM_LIST and SLEEP_ALARM_OBJ.
 */
package com.ralrotix.youbu;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrotix.base.util.SaveObject;
import com.ralrotix.youbu.bean.Alarm;
import com.ralrotix.youbu.bean.SleepAlarm;
import com.ralrotix.youbu.datacenter.Preferences;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RemindFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remind, container, false);
        view.findViewById(R.id.remind_phone_layout).setOnClickListener(onClickListener);
        view.findViewById(R.id.remind_sms_layout).setOnClickListener(onClickListener);
        view.findViewById(R.id.remind_clock_layout).setOnClickListener(onClickListener);
        view.findViewById(R.id.remind_sleep_layout).setOnClickListener(onClickListener);
        view.findViewById(R.id.remind_long_layout).setOnClickListener(onClickListener);
        view.findViewById(R.id.remind_title).setOnClickListener(onClickListener);
        return view;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.remind_phone_layout:
                Intent phoneItent = new Intent(getActivity(), SwitchPhoneActivity.class);
                startActivity(phoneItent);
                break;
            case R.id.remind_sms_layout:
                Intent smsItent = new Intent(getActivity(), SwitchSMSActivity.class);
                startActivity(smsItent);
                break;
            case R.id.remind_clock_layout:
                Intent clockItent = new Intent(getActivity(), ClockActivity.class);
                startActivity(clockItent);
                break;
            case R.id.remind_sleep_layout:
                Intent sleepIntent = new Intent(getActivity(),OpenSleepAlarmActivity.class);
                startActivity(sleepIntent);
                break;
            case R.id.remind_long_layout:
                Intent longTimeIntent = new Intent(getActivity(),SwitchLongTimeActivity.class);
                startActivity(longTimeIntent);
                break;
            }
        }
    };

    /**
     * Refreshing here picks up changes made in the opened activities once the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        reInit();
    }

    /**
     * Each init looks views up through getView(), which is available because onCreateView has
     * already returned.
     */
    private void reInit() {
        initPhone();
        initSms();
        initClock();
        initSleep();
        initLongTime();
    }

    public void initLongTime() {
        boolean isOpen = Preferences.isLongTimeOpen(getActivity());
        TextView tv = (TextView) getView().findViewById(R.id.remind_long_time);
        if(isOpen){
            tv.setText("已开启");
        }else{
            tv.setText("未开启");
        }
    }

    /**
     * If no SleepAlarm was saved, this returns early and the text keeps its layout default.
     * Otherwise hour and minute are padded to two digits, so 7 and 5 show as 07:05.
     */
    public void initSleep() {
        SleepAlarm sleepAlarm = (SleepAlarm) SaveObject.qury(getActivity(), "SLEEP_ALARM_OBJ");
        if(sleepAlarm == null){
            return;
        }
        boolean isOpen = sleepAlarm.isOpen();
        TextView tv = (TextView) getView().findViewById(R.id.remind_sleep);
        if(isOpen){
            tv.setText("睡眠提醒："+getFormat(sleepAlarm.getHour())
                    +":"
                    +getFormat(sleepAlarm.getMinute()));
        }else{
            tv.setText("未开启");
        }
    }


    /**
     * Pattern "00" pads to at least two integer digits: 9 becomes 09, and 12 stays 12.
     */
    private String getFormat(double number) {
        DecimalFormat df = new DecimalFormat("00");
        return df.format(number);
    }

    /**
     * Counts only alarms whose isOpen() is true; a missing list counts as zero and shows the
     * no-alarm text.
     */
    public void initClock() {
        ArrayList<Alarm> alarms = (ArrayList<Alarm>) SaveObject.qury(
                getActivity(), "ALARM_LIST");
        int count = 0;
        if (alarms != null) {
            for (Alarm alarm : alarms) {
                if (alarm.isOpen()) {
                    count++;
                }
            }
        }
        TextView tv = (TextView) getView().findViewById(
                R.id.remind_clock_text);
        if (count == 0) {
            tv.setText("没有开启闹钟");
        } else {
            tv.setText("开启了" + count + "个闹钟");
        }
    }

    private void initPhone(){
        TextView tv = (TextView) getView().findViewById(
                R.id.remind_phone_text);
        tv.setText(openHint(Preferences
                .isAlarmPhone(getActivity())));
    }

    private void initSms() {
        TextView tv = (TextView) getView().findViewById(R.id.remind_sms_text);
        tv.setText(openHint(Preferences.isAlarmSMS(getActivity())));
    }

    /**
     * Maps a flag to the open or not-open label shared by the phone, SMS and long-time rows.
     */
    public String openHint(boolean isOpen) {
        if (isOpen) {
            return "已开启";
        } else {
            return "未开启";
        }
    }
}

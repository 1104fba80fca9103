/*
 * Handles alarm broadcasts by their TYPE extra. A wake-up alarm is looked up by id in the list
 * stored under ALARM_LIST and fires only if it is open for today's weekday. A sleep reminder fires
 * only when it is enabled in Preferences. Any broadcast not stopped early, including T_LONG_TIME
 * and unknown types, writes BtKeys.ALARM to the fixed Bluetooth characteristic and shows msg.
 */
package com.ralrotix.youbu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrotix.base.util.O;
import com.ralrotix.base.util.SaveObject;
import com.ralrotix.youbu.bean.Alarm;
import com.ralrotix.youbu.bean.BtKeys;
import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.Preferences;

import java.util.ArrayList;
import java.util.Calendar;

/**
 *  起床闹钟   睡觉闹钟
     这个是监听睡觉闹钟、起床闹钟的广播
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";
    public static final String T_ALARM = "T_ALARM";
    public static final String T_SLEEP = "T_SLEEP";
    public static final String T_LONG_TIME = "T_LONG_TIME";

    public static final String TYPE = "TYPE";
    public static final String MSG = "msg";

    /**
     * 起床的数组
     */
    public static final String ALARM_LIST = "ALARM_LIST";
    /**
     * 闹钟唯一的id
     */
    public static final String  ID = "id";

    @Override
    public void onReceive(Context context, Intent intent) {
        O.o(TAG, "------------------------------------------------");
        // A missing extra defaults to 0, which matches only a stored alarm whose id is 0.
        int alarm_id = intent.getIntExtra(ID, 0);//系统闹钟设置id
        ArrayList<Alarm> list = (ArrayList<Alarm>) SaveObject.qury(context, ALARM_LIST);
        String msg = intent.getStringExtra(MSG);
        String type = intent.getStringExtra(TYPE);

        if (T_ALARM.equals(type)) {//起床闹钟
            if (list == null || list.size() == 0) {
                O.o(TAG, "-----------alarms:" + list + "------------size:" + (list == null ? 0 : list.size()));
                return;
            }

            //获取当前星期几
            Calendar calendar = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
            // getOpenDay from 0; on a Monday, index 1 is checked.
            int week_of_day = calendar.get(Calendar.DAY_OF_WEEK);

           //当前设置的闹钟
            Alarm alarm = null;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == alarm_id) {
                    alarm = list.get(i);
                    O.e(TAG,"测试过滤掉的闹钟");
                    //关闭的闹钟或当天未开启的闹钟不提醒
                    if (!alarm.isOpen() || !alarm.getOpenDay()[week_of_day - 1]) {
                        return;
                    }
                    break;
                }
            }

            // An id not found in the stored list means nothing fires.
            if (alarm == null) {
                return;
            }
            if (msg == null) {
                msg = "悠步闹钟";
            }

        } else if (T_SLEEP.equals(type)) {
            if (Preferences.getSleepOpen(context) == false) {
                return;
            }
            // The sleep reminder always uses its own text and ignores any msg extra.
            msg = "睡觉的时间到了";
        } else if(T_LONG_TIME.equals(type)){//超时
        }

        //通知
        BTManager.instances(context).writeData("0000ffa1-0000-1000-8000-00805f9b34fb", BtKeys.ALARM);
        O.show(context, msg);
    }
}

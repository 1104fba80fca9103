/*
 * Static helpers that read and write app settings in four private SharedPreferences files:
 * "account" holds user name and password, "main" holds today's step count and the alarm id
 * counter, "user" holds the on/off switches, and "ble_add" holds one Bluetooth address. Each call
 * fetches its file from the given Context, and every write ends with commit, which saves before
 * returning. All the switch methods go through getBoolean and setBoolean, so a switch's default
 * depends on which getBoolean overload it calls.
 */
package com.ralrotix.youbu.datacenter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    
    /**
     * Key of the step switch in the "user" file. It is public so callers can also pass it to
     * getBoolean or setBoolean directly.
     */
    public static final String STEPS_OPEN = "STEPS_OPEN";
    
    public static final String FOOTPRINT_OPEN = "FOOTPRINT_OPEN";
    
    private static final String NEXT_ALARM_ID = "NEXT_ALARM_ID";
    
    public static void setUserName(Context context, String name) {
        // 实例化SharedPreferences对象（第一步）
        SharedPreferences mySharedPreferences = context.getSharedPreferences("account",
                Activity.MODE_PRIVATE);
        // 实例化SharedPreferences.Editor对象（第二步）
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // 用putString的方法保存数据
        editor.putString(USER_NAME, name);
        // 提交当前数据
        editor.commit();
    }

    public static String getUserName(Context context) {
        // 实例化SharedPreferences对象
        SharedPreferences mySharedPreferences = context.getSharedPreferences("account",
                Activity.MODE_PRIVATE);
        // Returns null until a user name has been saved.
        String name = mySharedPreferences.getString(USER_NAME,
                null);
        return name;
    }
    
    public static void setPassword(Context context, String psd) {
        // 实例化SharedPreferences对象（第一步）
        SharedPreferences mySharedPreferences = context.getSharedPreferences("account",
                Activity.MODE_PRIVATE);
        // 实例化SharedPreferences.Editor对象（第二步）
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // 用putString的方法保存数据
        editor.putString(USER_PASSWORD, psd);
        // 提交当前数据
        editor.commit();
    }

    public static String getPassword(Context context) {
        // 实例化SharedPreferences对象
        SharedPreferences mySharedPreferences = context.getSharedPreferences("account",
                Activity.MODE_PRIVATE);
        String psd = mySharedPreferences.getString(USER_PASSWORD, null);
        return psd;
    }
    
    public static int getTodayStepCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "main", Activity.MODE_PRIVATE);
        // Returns 0 when no count has been stored yet.
        return sharedPreferences.getInt(STEP_CONTEXT, 0);
    }

    public static void setTodayStepCount(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "main", Activity.MODE_PRIVATE);
        // 实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = sharedPreferences
                .edit();

        // 用putInt的方法保存数据
        editor.putInt(STEP_CONTEXT, count);
        editor.commit();
    }

    /**
     * A key that was never written reads as true through this overload, so switches read this way
     * start out on.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, true);
    }
    
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences pre = context.getSharedPreferences("user",
                Activity.MODE_PRIVATE);
        return pre.getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, boolean isOpen, String key) {
        // 实例化SharedPreferences对象（第一步）
        SharedPreferences mySharedPreferences = context.getSharedPreferences("user",
                Activity.MODE_PRIVATE);
        // 实例化SharedPreferences.Editor对象（第二步）
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // 用putBoolean的方法保存数据
        editor.putBoolean(key, isOpen);
        // 提交当前数据
        editor.commit();
    }
    
    public static String getBLeAddress(Context context) {
        // 实例化SharedPreferences对象
        SharedPreferences mySharedPreferences = context
                .getSharedPreferences("ble_add", Activity.MODE_PRIVATE);
        // 用getString获取值
        String address = mySharedPreferences.getString(BLE_ADDRESS, null);
        return address;
    }

    public static void setBLeAddress(Context context, String address) {
        // 实例化SharedPreferences对象（第一步）
        SharedPreferences mySharedPreferences = context
                .getSharedPreferences("ble_add", Activity.MODE_PRIVATE);
        // 实例化SharedPreferences.Editor对象（第二步）
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // 用putString的方法保存数据
        editor.putString(BLE_ADDRESS, address);
        // 提交当前数据
        editor.commit();
    }
    
    /**
     * clear wipes every key in the "ble_add" file, not just BLE_ADDRESS. That is the only key this
     * class writes there, so afterwards getBLeAddress returns null.
     */
    public static void removeBleAddress(Context context) {
        // 实例化SharedPreferences对象（第一步）
        SharedPreferences mySharedPreferences = context
                .getSharedPreferences("ble_add", Activity.MODE_PRIVATE);
        // 实例化SharedPreferences.Editor对象（第二步）
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        // 清除所有数据
        editor.clear();
        // 提交当前数据
        editor.commit();
    }
    
    public static boolean isStepsOpen(Context context) {
        return getBoolean(context, STEPS_OPEN);
    }
    
    public static void setStepsOpen(Context context, boolean isOpen) {
        setBoolean(context, isOpen, STEPS_OPEN);
    }
    
    /**
     * Unlike the steps switch, the footprint switch reads as off until it is set.
     */
    public static boolean isFootprintOpen(Context context) {
        return getBoolean(context, FOOTPRINT_OPEN, false);
    }
    
    public static void setFootprintOpen(Context context, boolean isOpen) {
        setBoolean(context, isOpen, FOOTPRINT_OPEN);
    }
    
    private static String USER_NAME = "USER_NAME";

    private static final String USER_PASSWORD = "USER_PASSWORD";

    private static final String STEP_CONTEXT = "STEP_CONTEXT";
    
    private static String BLE_ADDRESS = "BLE_ADDRESS";
    
    private static final String IS_SHOW_READ_STEPS_HINT = "IS_SHOW_READ_STEPS_HINT";
    
    private static String ALARM_SLEEP = "ALARM_SLEEP";
    
    /**
     * These keys are public so callers can address the alarm switches in the "user" file by name.
     */
    public static String ALARM_SMS = "ALARM_SMS";
    
    public static String ALARM_PHONE = "ALARM_PHONE";
    
    public static String ALARM_LONG_TIME = "ALARM_LONG_TIME";

    /**
     * Uses the one-argument getBoolean, so the sleep alarm reads as on until it is set otherwise.
     */
    public static boolean getSleepOpen(Context context) {
        return getBoolean(context, ALARM_SLEEP);
    }
    
    public static void setSleepOpen(Context context, boolean isOpen) {
        setBoolean(context, isOpen, ALARM_SLEEP);
    }

    /**
     * The SMS and phone alarm switches default to on, while the long-time switch below defaults to
     * off.
     */
    public static boolean isAlarmSMS(Context context) {
        return getBoolean(context, ALARM_SMS);
    }
    
    public static void setAlarmSMS(Context context, boolean isOpen) {
        setBoolean(context, isOpen, ALARM_SMS);
    }
    
    public static boolean isAlarmPhone(Context context) {
        return getBoolean(context, ALARM_PHONE);
    }
    
    public static void setAlarmPhone(Context context, boolean isOpen) {
        setBoolean(context, isOpen, ALARM_PHONE);
    }
    
    public static boolean isLongTimeOpen(Context context) {
        return getBoolean(context, ALARM_LONG_TIME, false);
    }
    
    public static void setLongTimeOpen(Context context, boolean isOpen) {
        setBoolean(context, isOpen, ALARM_LONG_TIME);
    }
    
    /**
     * Hands out alarm ids from a counter in the "main" file. With nothing stored, the first call
     * returns and saves 1 and the next returns 2. synchronized on the class keeps two threads in
     * this process from reading the same value and issuing one id twice. commit saves the new
     * value before the id is returned.
     */
    public synchronized static int toNextAlarmId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        int maxId = sp.getInt(NEXT_ALARM_ID, 0);
        int nextId = maxId + 1;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(NEXT_ALARM_ID, nextId);
        editor.commit();    
        return nextId;
    }
    
    public static void setShowReadStepsHint(Context context, boolean isShow) {
        setBoolean(context, isShow, IS_SHOW_READ_STEPS_HINT);
    }
    
    /**
     * The hint reads as shown until setShowReadStepsHint stores false.
     */
    public static boolean isShowReadStepsHint(Context context) {
        return getBoolean(context, IS_SHOW_READ_STEPS_HINT, true);
    }
}

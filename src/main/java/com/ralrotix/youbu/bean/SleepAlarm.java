/*
 * Adds no fields; every setting and accessor comes from Alarm.
 */
package com.ralrotix.youbu.bean;

/**
 * 睡眠提醒：每天一次的闹钟
 */
public class SleepAlarm extends Alarm {
    private static final long serialVersionUID = 1L;
}

/*
 * Serializable alarm record with an id, a time of day, a message, an on/off switch and one flag
 * per weekday.
 */
package com.ralrotix.youbu.bean;

import java.io.Serializable;

/**
 * 闹钟：时间、提示文字、开关，openDay 以星期日为 0 到星期六为 6
 */
public class Alarm implements Serializable {
    /**
     * Fixed, so serialized alarms stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int hour;
    private int minute;
    private String msg;
    private boolean open;
    private boolean[] openDay = new boolean[7];

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Returns the array itself, not a copy, so callers change the days by writing into it; there
     * is no setter.
     */
    public boolean[] getOpenDay() {
        return openDay;
    }
}

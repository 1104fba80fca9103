/*
 * Serializable GPS point with position, time, accuracy and speed, tied to a user id. DBManager
 * stores these points and queries or deletes them by openTag.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.util.UtilTime;

import java.io.Serializable;
import java.util.Date;

/**
 * 足迹中的一个定位点。openTag groups the points of one recording.
 */
public class Footprint implements Serializable {

    /**
     * Fixed, so serialized points stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String uid;
    private double latitude;
    private double longitude;
    private Date time;
    /**
     * The tag that DBManager.queryFootprint and deleteFootprintByOpenTag select on.
     */
    private int openTag;
    private float accuracy;
    private float speed;

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Parses text into the same Date field through UtilTime.str2Date, so either overload replaces
     * the time.
     */
    public void setTime(String time) {
        this.time = UtilTime.str2Date(time);
    }

    public int getOpenTag() {
        return openTag;
    }

    public void setOpenTag(int openTag) {
        this.openTag = openTag;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}

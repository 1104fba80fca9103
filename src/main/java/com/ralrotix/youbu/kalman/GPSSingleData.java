/*
 * Immutable holder for one position fix; every field is set once in the constructor and only read
 * afterwards, as when FootprintManager takes the smoothed coordinates from what
 * KalmanFilter.process returns.
 */
package com.ralrotix.youbu.kalman;

/**
 * 一次定位：速度（米/秒）、经纬度（度）、时间戳（毫秒）与水平精度（米）
 */
public class GPSSingleData {

    private final float speed;
    private final double longitude;
    private final double latitude;
    private final long timestamp;
    private final float accuracy;

    /**
     * Note the argument order: longitude comes before latitude.
     */
    public GPSSingleData(float speed, double longitude, double latitude, long timestamp, float accuracy) {
        this.speed = speed;
        this.longitude = longitude;
        this.latitude = latitude;
        this.timestamp = timestamp;
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getAccuracy() {
        return accuracy;
    }
}

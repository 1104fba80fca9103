/*
 * Smooths a stream of GPS fixes with a simple Kalman filter that keeps one shared variance for
 * both latitude and longitude. The first call to process only seeds the state and returns null.
 * Each later call grows the variance with the elapsed time and speed, then pulls the stored
 * position toward the new fix by the gain k.
 */
package com.ralrotix.youbu.kalman;

/**
 * gps 卡尔曼滤波器
 */
public class KalmanFilter {
    private double latitude; // 纬度
    private double longitude; // 经度
    private long timeStamp; // 上次更新的时间戳（ms）
    /**
     * A value of -1 marks an unseeded filter, and process checks for a negative value to decide
     * between seeding and filtering.
     */
    private float variance = -1; //位置的协方差

    // 传入一个初始状态
    public void setState(double latitude, double longitude, long timeStamp, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timeStamp = timeStamp;
        // Accuracy is a standard deviation, so squaring it gives a variance: accuracy 5 gives 25.
        this.variance = accuracy * accuracy;
    }

    // 传入一个新的位置计算新的状态
    public GPSSingleData process(GPSSingleData newData) {
        return process(newData.getSpeed(), newData.getLatitude(), newData.getLongitude(), newData.getTimestamp(), newData.getAccuracy());
    }

    /**
     * @param timeInMillis 新的测量的时间戳
     * @param accuracy 水平方向精度
     * @return 新的状态
     */
    public GPSSingleData process(float Q_metres_per_second, double newLatitude, double newLongitude, long timeInMillis, float accuracy) {
        GPSSingleData ret;
        if (variance < 0) {
            setState(newLatitude, newLongitude, timeInMillis, accuracy);
            ret = null;
        } else {
            long duration = timeInMillis - this.timeStamp;
            if (duration > 0) {
                // Uncertainty grows with time as duration in ms times Q squared over 1000, so 2000
                // ms at Q 3 adds 18. A fix that is not later than the last one adds nothing and
                // leaves the timestamp where it was.
                variance += duration * Q_metres_per_second * Q_metres_per_second / 1000;
                timeStamp = timeInMillis;
            }
            // With variance 25 and accuracy 5, k is 0.5, so the position moves halfway to the new
            // fix and the variance drops to 12.5.
            float k = variance / (variance + accuracy * accuracy);
            latitude += k * (newLatitude - latitude);
            longitude += k * (newLongitude - longitude);
            variance = (1 - k) * variance;
            // The result carries the filtered position together with the input's own speed,
            // timestamp and accuracy.
            ret = new GPSSingleData(Q_metres_per_second, longitude, latitude, timeInMillis, accuracy);
        }
        return ret;
    }
}

package cn.limc.androidcharts.entity;

/**
 * STAND-IN for the limc Android charts library (a chart-view library, not served): one stick, from low to high, at a date (an x value).
 */
public interface IStickEntity {

    double getHigh();

    double getLow();

    long getDate();
}

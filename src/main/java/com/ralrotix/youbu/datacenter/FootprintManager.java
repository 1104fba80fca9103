/*
 * Records the signed-in user's GPS track as Footprint rows. open picks a new tag, resets the
 * filter and subscribes to GPS fixes on the main looper. Each fix reaches onTestSearched, which
 * smooths it through the KalmanFilter, inserts it or overwrites the previous row, remembers it in
 * last and broadcasts the change. close unsubscribes and sets openTag to -1, so onTestSearched
 * drops any later fix. openTag, kalmanFilter and last are shared by these calls and belong to the
 * one instance that getInstance returns.
 */
package com.ralrotix.youbu.datacenter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.ralrotix.base.util.UtilTime;
import com.ralrotix.youbu.YoubuApplication;
import com.ralrotix.youbu.bean.Footprint;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.kalman.GPSSingleData;
import com.ralrotix.youbu.kalman.KalmanFilter;

import java.util.Date;

/**
 * 足迹记录：open 取下一个 tag 并开始从 GPS 取位置，每个位置经卡尔曼滤波后存为当前用户的一个
 * Footprint 并广播 FOOTPRINT_CHANGED_ACTION。A fix within SAME_PLACE metres of the last point
 * replaces it (FOOTPRINT_IS_UPDATE) instead of adding one.
 */
public class FootprintManager implements LocationListener {

    public static final String FOOTPRINT_CHANGED_ACTION = "com.ralrotix.youbu.action.FOOTPRINT_CHANGED";
    public static final String FOOTPRINT_IS_UPDATE = "FOOTPRINT_IS_UPDATE";
    public static final String FOOTPRINT_FOOTPRINT = "FOOTPRINT_FOOTPRINT";

    /**
     * Minimum time between GPS updates in milliseconds, passed to requestLocationUpdates together
     * with a minimum distance of 0.
     */
    private static final long INTERVAL = 2000;
    /**
     * Distance in metres under which a new point overwrites the last stored one: a fix 3 m away
     * updates, a fix 8 m away inserts.
     */
    private static final float SAME_PLACE = 5;
    /** How fast the position may drift between fixes, for the filter. */
    private static final float Q_METRES_PER_SECOND = 3;

    private static FootprintManager footprintManager;

    private final Context context;
    /**
     * -1 means no recording is open; isOpenGPS only tests for a non-negative tag.
     */
    private long openTag = -1;
    private KalmanFilter kalmanFilter;
    /**
     * Most recently stored point of this recording; it is null right after open, so the first fix
     * of a recording is always inserted.
     */
    private Footprint last;

    public static synchronized FootprintManager getInstance(Context context) {
        if (footprintManager == null) {
            // Only the application context is kept, whatever context the first caller passes.
            footprintManager = new FootprintManager(context.getApplicationContext());
        }
        return footprintManager;
    }

    private FootprintManager(Context context) {
        this.context = context;
    }

    /**
     * Starts a recording under the next tag, one above the largest stored.
     */
    public long open() {
        // Unsubscribes first, so a second open starts a new recording under a new tag rather than
        // continuing the old one.
        close();
        openTag = DBManager.instance().getMaxFootprintOpenTag(context) + 1;
        // A fresh filter per recording, so the smoothing state of the previous track does not pull
        // the first new points toward it.
        kalmanFilter = new KalmanFilter();
        last = null;
        Preferences.setFootprintOpen(context, true);
        // Updates are delivered on the main looper, so onLocationChanged and the database writes
        // it triggers run on the main thread.
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL, 0, this, Looper.getMainLooper());
        return openTag;
    }

    public void close() {
        locationManager().removeUpdates(this);
        openTag = -1;
        Preferences.setFootprintOpen(context, false);
    }

    public boolean isOpenGPS() {
        return openTag >= 0;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Wraps the platform Location, so real fixes take the same path as fixes passed straight
        // to onTestSearched.
        onTestSearched(new AMapLocation(location));
    }

    /**
     * A fix, from GPS or replayed: kept while a recording is open and someone is signed in.
     */
    public void onTestSearched(AMapLocation location) {
        LoginInfo loginInfo = YoubuApplication.getYoubuContext().getLoginInfo();
        if (!isOpenGPS() || loginInfo == null) {
            return;
        }
        // When the filter returns null, the raw coordinates of the fix are stored instead.
        GPSSingleData data = kalmanFilter.process(Q_METRES_PER_SECOND, location.getLatitude(),
                location.getLongitude(), location.getTime(), location.getAccuracy());
        Footprint footprint = new Footprint();
        footprint.setUid(loginInfo.data.id);
        footprint.setOpenTag((int) openTag);
        footprint.setLatitude(data == null ? location.getLatitude() : data.getLatitude());
        footprint.setLongitude(data == null ? location.getLongitude() : data.getLongitude());
        footprint.setTime(new Date(location.getTime()));
        footprint.setAccuracy(location.getAccuracy());
        footprint.setSpeed(location.getSpeed());
        // Compares with the previous stored point, not with the first point of a cluster, so drift
        // of under 5 m per fix keeps overwriting one row.
        boolean isUpdate = last != null && AMapUtils.calculateLineDistance(
                new LatLng(last.getLatitude(), last.getLongitude()),
                new LatLng(footprint.getLatitude(), footprint.getLongitude())) < SAME_PLACE;
        if (isUpdate) {
            // The row to overwrite is named by the string UtilTime.getSecondFormat gives for
            // last's time, while the replacing footprint carries the new fix's time.
            DBManager.instance().udpateFootprint(context, UtilTime.getSecondFormat(last.getTime()), footprint);
        } else {
            DBManager.instance().insertFootprint(context, footprint);
        }
        last = footprint;
        Intent intent = new Intent(FOOTPRINT_CHANGED_ACTION);
        intent.putExtra(FOOTPRINT_IS_UPDATE, isUpdate);
        // Receivers get the stored footprint and, through FOOTPRINT_IS_UPDATE, whether it replaced
        // the previous point or extends the track.
        intent.putExtra(FOOTPRINT_FOOTPRINT, footprint);
        context.sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

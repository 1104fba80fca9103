/*
 * Gives one entry point to the step, sleep and footprint data, passing each query to the
 * YoubuDbHelper singleton. Its own logic is date handling: qurySleep and qureyLastSeven build
 * second-precision time strings for night and day windows from dayStart and pass them to the step
 * queries. The step wrappers take the later time first but call the helper with the earlier one
 * first, so the swap happens here.
 */
package com.ralrotix.youbu.datacenter;

import android.content.Context;

import com.ralrotix.base.sqlite.YoubuDbHelper;
import com.ralrotix.base.util.UtilTime;
import com.ralrotix.youbu.bean.Footprint;
import com.ralrotix.youbu.bean.SleepParams;
import com.ralrotix.youbu.bean.Steps;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 数据库业务：步数、睡眠与足迹，都经 YoubuDbHelper。Where a caller passes two times, the later
 * one comes first.
 */
public class DBManager {

    /**
     * The night of a day runs from SLEEP_START_HOUR that day to SLEEP_END_HOUR the next morning.
     */
    private static final int SLEEP_START_HOUR = 20;
    private static final int SLEEP_END_HOUR = 10;

    private static DBManager dbManager;

    /**
     * Lazy, synchronized singleton; it keeps no state, and every method takes the caller's
     * context.
     */
    public static synchronized DBManager instance() {
        if (dbManager == null) {
            dbManager = new DBManager();
        }
        return dbManager;
    }

    private DBManager() {
    }

    /**
     * Sleep figures from the 15-minute samples of the night that starts on date's day, in time order.
     */
    public SleepParams qurySleep(Context context, String uid, Date date) {
        Calendar calendar = dayStart(date);
        // The window opens at SLEEP_START_HOUR on the given day; for day D it runs from D 20:00:00
        // to D+1 09:59:59.
        calendar.set(Calendar.HOUR_OF_DAY, SLEEP_START_HOUR);
        String minTime = UtilTime.getSecondFormat(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, SLEEP_END_HOUR);
        // Stepping back one second puts the end at 09:59:59, just short of SLEEP_END_HOUR.
        calendar.add(Calendar.SECOND, -1);
        String maxTime = UtilTime.getSecondFormat(calendar.getTime());
        List<Steps> samples = querySteps(context, uid, maxTime, minTime);
        // Sorts by date ascending here rather than relying on the helper's row order, because
        // SleepParams is given the samples in time order.
        Collections.sort(samples, new Comparator<Steps>() {
            @Override
            public int compare(Steps a, Steps b) {
                return a.getDate().compareTo(b.getDate());
            }
        });
        return new SleepParams(samples);
    }

    /**
     * Step totals of the last seven days, today first; a day without rows gives 0.
     */
    public int[] qureyLastSeven(Context context, String uid) {
        int[] totals = new int[7];
        Calendar calendar = dayStart(new Date());
        // Each pass covers one whole day. From today 00:00:00 the end is today 23:59:59; adding
        // one second and going back two days lands on yesterday 00:00:00 for the next pass, so
        // index 6 is six days ago.
        for (int i = 0; i < totals.length; i++) {
            String minTime = UtilTime.getSecondFormat(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.SECOND, -1);
            String maxTime = UtilTime.getSecondFormat(calendar.getTime());
            // queryStepsCount gives -1 for a day with no rows, and the max turns that into 0.
            totals[i] = Math.max(0, queryStepsCount(context, uid, maxTime, minTime));
            calendar.add(Calendar.SECOND, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -2);
        }
        return totals;
    }

    private static Calendar dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The six-field set leaves the old milliseconds, so the next line clears them to reach
        // exact midnight.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public List<Steps> querySteps(Context context, String uid, String maxTime, String minTime) {
        // Swaps the order: this method takes maxTime first, while the helper takes minTime first;
        // queryStepsCount does the same.
        return YoubuDbHelper.instance(context).selectSteps(uid, minTime, maxTime);
    }

    /**
     * Sum of the counts between the two times, -1 when there is no row.
     */
    public int queryStepsCount(Context context, String uid, String maxTime, String minTime) {
        return YoubuDbHelper.instance(context).queryStepsCount(uid, minTime, maxTime);
    }

    public String queryHistoryMaxTime(Context context, String uid) {
        return YoubuDbHelper.instance(context).queryHistoryMaxTime(uid);
    }

    /**
     * A sample of a new time is added; one already stored gets the new count.
     */
    public void insetOrUpdateSteps(Context context, List<Steps> list) {
        YoubuDbHelper helper = YoubuDbHelper.instance(context);
        for (Steps steps : list) {
            // One lookup per sample: select returns -1 when no row has this uid and date, and an
            // empty list does nothing.
            if (helper.select(steps.getUid(), steps.getDate()) == -1) {
                helper.insetSteps(steps);
            } else {
                helper.updateStep(steps);
            }
        }
    }

    public List<Steps> queryNoUploadSteps(Context context, String uid) {
        return YoubuDbHelper.instance(context).queryNoUpload(uid);
    }

    public void changeUploadState(Context context, List<Steps> list) {
        YoubuDbHelper.instance(context).changeUploadState(list);
    }

    public void insertFootprint(Context context, Footprint footprint) {
        YoubuDbHelper.instance(context).insertFootprint(footprint);
    }

    /**
     * Overwrites the point stored at oldTime with the footprint.
     */
    public void udpateFootprint(Context context, String oldTime, Footprint footprint) {
        YoubuDbHelper.instance(context).udpateFootprint(oldTime, footprint);
    }

    public List<Footprint> queryFootprint(Context context, String uid, long openTag) {
        return YoubuDbHelper.instance(context).queryFootprint(uid, openTag);
    }

    public List<Object[]> getFootprintList(Context context) {
        return YoubuDbHelper.instance(context).getFootprintList();
    }

    /**
     * Deletes by tag, the value Footprint uses to group the points of one recording.
     */
    public void deleteFootprintByOpenTag(Context context, int openTag) {
        YoubuDbHelper.instance(context).deleteFootprintByOpenTag(openTag);
    }

    public int getMaxFootprintOpenTag(Context context) {
        return YoubuDbHelper.instance(context).getMaxFootprintOpenTag();
    }
}

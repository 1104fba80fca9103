package com.ralrotix.youbu.datacenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralrotix.base.util.UtilTime;
import com.ralrotix.youbu.bean.Footprint;
import com.ralrotix.youbu.bean.SleepParams;
import com.ralrotix.youbu.bean.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DBManager db = DBManager.instance();
    private final String uid = UUID.randomUUID().toString().substring(0, 8);

    /** The time of day, days ago, as the database stores it. */
    public static String time(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
        return UtilTime.getSecondFormat(c.getTime());
    }

    private void store(String time, int count) {
        db.insetOrUpdateSteps(context, Arrays.asList(new Steps(uid, time, count, 8000)));
    }

    @Test
    public void stepsAreStoredOnceUpdatedAndMarkedUploaded() {
        store(time(1, 9, 0), 100);
        store(time(1, 9, 15), 200);
        store(time(1, 9, 0), 150);

        List<Steps> pending = db.queryNoUploadSteps(context, uid);
        assertEquals(2, pending.size());
        assertEquals(350, db.queryStepsCount(context, uid, time(1, 23, 59), time(1, 0, 0)));
        assertEquals(time(1, 9, 15), db.queryHistoryMaxTime(context, uid));

        db.changeUploadState(context, pending.subList(0, 1));
        assertEquals(1, db.queryNoUploadSteps(context, uid).size());
    }

    @Test
    public void rangesTakeTheLaterTimeFirstAndAnEmptyRangeIsMinusOne() {
        store(time(2, 10, 0), 300);
        assertEquals(1, db.querySteps(context, uid, time(2, 23, 0), time(2, 0, 0)).size());
        assertEquals(0, db.querySteps(context, uid, time(2, 0, 0), time(2, 23, 0)).size());
        assertEquals(-1, db.queryStepsCount(context, uid, time(3, 23, 0), time(3, 0, 0)));
        assertNull(db.queryHistoryMaxTime(context, uid + "-none"));
    }

    @Test
    public void lastSevenDaysStartWithTodayAndEmptyDaysAreZero() {
        store(time(0, 1, 0), 10);
        store(time(2, 12, 0), 500);
        store(time(2, 12, 15), 700);
        store(time(7, 12, 0), 999);
        assertArrayEquals(new int[] {10, 0, 1200, 0, 0, 0, 0}, db.qureyLastSeven(context, uid));
    }

    @Test
    public void sleepReadsTheNightFromEightToTenInTimeOrder() {
        // stored out of order; the 19:45 and 10:00 samples lie outside the night
        int[][] night = {{0, 2, 0, 0}, {1, 19, 45, 500}, {0, 0, 0, 0}, {1, 22, 0, 120},
                {0, 10, 0, 500}, {1, 23, 0, 0}, {0, 6, 0, 30}, {0, 1, 0, 0}};
        for (int[] s : night) {
            store(time(s[0], s[1], s[2]), s[3]);
        }
        Date yesterday = new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        SleepParams sleep = db.qurySleep(context, uid, yesterday);
        // 23:00, 00:00, 01:00, 02:00 and 06:00 asleep: four deep samples and one light one
        assertEquals(60.0, sleep.getDeepSleepLength(), 0.01);
        assertEquals(15.0, sleep.getLightSleepLength(), 0.01);
        assertEquals(1, sleep.getDeepSleepCount());
    }

    @Test
    public void footprintsAreGroupedByTagAndDeletedByTag() {
        int tag = db.getMaxFootprintOpenTag(context) + 1;
        for (int i = 0; i < 3; i++) {
            Footprint f = new Footprint();
            f.setUid(uid);
            f.setOpenTag(tag);
            f.setLatitude(30 + i * 0.001);
            f.setLongitude(120);
            f.setTime(time(0, 8, i));
            db.insertFootprint(context, f);
        }
        assertEquals(tag, db.getMaxFootprintOpenTag(context));
        assertEquals(3, db.queryFootprint(context, uid, tag).size());
        Object[] row = null;
        for (Object[] r : db.getFootprintList(context)) {
            if ((Integer) r[2] == tag) {
                row = r;
            }
        }
        assertArrayEquals(new Object[] {time(0, 8, 2), time(0, 8, 0), tag}, row);

        db.deleteFootprintByOpenTag(context, tag);
        assertEquals(new ArrayList<Footprint>(), db.queryFootprint(context, uid, tag));
    }
}

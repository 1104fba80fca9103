/*
 * Exercises DBManager's step table on Robolectric. Each test instance uses a random
 * eight-character uid, so rows from other tests stay apart. The tests show that storing a time
 * again replaces its count, and that range queries take the later bound first. They also show that
 * an empty range sums to -1 and an unknown user has no newest time.
 */
package com.ralrotix.youbu.datacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralrotix.base.util.UtilTime;
import com.ralrotix.youbu.bean.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DBManager db = DBManager.instance();
    private final String uid = UUID.randomUUID().toString().substring(0, 8);

    /** The time of day, days ago, as the database stores it. */
    public static String time(int daysAgo, int hour, int minute) {
        // Steps back the given number of days, then fixes the hour and minute with zero seconds.
        // For example, time(1, 9, 15) is yesterday at 09:15:00 in UtilTime's second format.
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
        // The repeated 09:00 replaces the 100 rather than adding a row: two rows remain and the
        // sum is 150 + 200 = 350.
        store(time(1, 9, 0), 150);

        List<Steps> pending = db.queryNoUploadSteps(context, uid);
        assertEquals(2, pending.size());
        // The later bound comes first in the arguments.
        assertEquals(350, db.queryStepsCount(context, uid, time(1, 23, 59), time(1, 0, 0)));
        assertEquals(time(1, 9, 15), db.queryHistoryMaxTime(context, uid));

        // Marks only the first pending row as uploaded, so one row stays pending.
        db.changeUploadState(context, pending.subList(0, 1));
        assertEquals(1, db.queryNoUploadSteps(context, uid).size());
    }

    @Test
    public void rangesTakeTheLaterTimeFirstAndAnEmptyRangeIsMinusOne() {
        store(time(2, 10, 0), 300);
        assertEquals(1, db.querySteps(context, uid, time(2, 23, 0), time(2, 0, 0)).size());
        // With the bounds swapped, the range is empty and nothing is found.
        assertEquals(0, db.querySteps(context, uid, time(2, 0, 0), time(2, 23, 0)).size());
        // A day with no rows sums to -1, not 0.
        assertEquals(-1, db.queryStepsCount(context, uid, time(3, 23, 0), time(3, 0, 0)));
        assertNull(db.queryHistoryMaxTime(context, uid + "-none"));
    }
}

/*
 * Drives the footprint screens with GPS fixes fed through Robolectric's LocationManager shadow and
 * with tracks written straight into DBManager. setUp signs in a new user, enables GPS and deletes
 * every stored track, so the list starts empty. record enters a new recording, fix feeds timed
 * fixes, and store inserts rows that the list and track screens later read. Results are checked in
 * the database under the user and open tag, and on the screen's AMap map.
 */
package com.ralrotix.youbu;

import static com.ralrotix.youbu.Ui.click;
import static com.ralrotix.youbu.Ui.clickDialog;
import static com.ralrotix.youbu.Ui.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.ralrotix.base.amap.AMapView;
import com.ralrotix.base.util.UtilFormat;
import com.ralrotix.base.util.UtilTime;
import com.ralrotix.youbu.bean.Footprint;
import com.ralrotix.youbu.datacenter.DBManager;
import com.ralrotix.youbu.datacenter.FootprintManager;
import com.ralrotix.youbu.datacenter.Preferences;
import com.ralrotix.youbu.stub.Host;
import com.ralrotix.youbu.stub.Phone;
import com.ralrotix.youbu.stub.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

/**
 * The footprint jobs: record a track from GPS, list, open and delete tracks, replay stored points.
 */
@RunWith(RobolectricTestRunner.class)
public class FootprintJobsTest {

    @Rule
    public final Host host = new Host();
    private final YoubuApplication app = (YoubuApplication) RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
    private String uid;
    /**
     * Starts ten minutes back so that fix times, 60 s apart, stay in the past for up to ten fixes.
     */
    private long time = System.currentTimeMillis() - 600000;

    @Before
    public void setUp() {
        Phone.setUp();
        uid = Phone.signIn(app, "f" + UUID.randomUUID().toString().replace("-", "").substring(0, 9)).data.id;
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Column 2 of each list row is the open tag, used to delete that track.
        for (Object[] row : DBManager.instance().getFootprintList(app)) {
            DBManager.instance().deleteFootprintByOpenTag(app, (Integer) row[2]);
        }
    }

    /** A GPS fix, 60 s after the last one. */
    private void fix(double latitude, double longitude) {
        // 2.5 s of clock pass before each fix, separately from the 60 s step in the fix's own
        // time.
        host.run(2500);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setSpeed(2);
        location.setTime(time += 60000);
        shadowOf(locationManager).simulateLocation(location);
        Ui.idle();
    }

    private static AMap map(Activity footprint) {
        return ((AMapView) footprint.findViewById(R.id.footprint_map)).getMap();
    }

    private Activity record() {
        Activity list = Screen.open(new Intent(app, FootprinListActivity.class));
        // The empty-list hint must be visible, which holds only because setUp cleared all tracks.
        assertEquals(View.VISIBLE, list.findViewById(R.id.fotprint_null_hint).getVisibility());
        Activity footprint = enter(list, R.id.footprint_start, FootprintActivity.class);
        host.run(500);
        return footprint;
    }

    @Test
    public void aRecordingStoresEachFixUnderANewTagAndDrawsTheLine() {
        Activity footprint = record();
        // Read before any fix arrives, so the new recording's tag is the current maximum plus one.
        long tag = DBManager.instance().getMaxFootprintOpenTag(app) + 1;
        assertTrue(FootprintManager.getInstance(app).isOpenGPS());
        assertTrue(Preferences.isFootprintOpen(app));
        fix(30.0, 120.0);
        fix(30.001, 120.0);
        fix(30.002, 120.001);
        host.run(500);
        List<Footprint> stored = DBManager.instance().queryFootprint(app, uid, tag);
        assertEquals(3, stored.size());
        assertEquals(30.0, stored.get(0).getLatitude(), 1e-9);
        // The third stored point is not the raw 30.002 but lies between the second and third
        // fixes, so a stored position isn't always the fix as given.
        assertTrue(stored.get(2).getLatitude() > 30.001 && stored.get(2).getLatitude() < 30.002);
        AMap map = map(footprint);
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        // There are two markers, and the second sits at the last stored point.
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals(stored.get(2).getLatitude(), map.getMapScreenMarkers().get(1).getPosition().latitude, 1e-9);

        // a fix within a few metres of the last replaces it
        fix(stored.get(2).getLatitude() + 0.00001, stored.get(2).getLongitude());
        // The near fix replaced the last point rather than adding a fourth.
        assertEquals(3, DBManager.instance().queryFootprint(app, uid, tag).size());

        footprint.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(footprint.isFinishing());
    }

    @Test
    public void leavingWithFewerThanTwoPointsAsksAndOkDeletesThem() {
        Activity footprint = record();
        long tag = DBManager.instance().getMaxFootprintOpenTag(app) + 1;
        fix(31.0, 121.0);
        // With one point, back asks instead of leaving. The point stays stored until the positive
        // button deletes it and the screen finishes.
        footprint.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Ui.idle();
        assertFalse(footprint.isFinishing());
        assertEquals(1, DBManager.instance().queryFootprint(app, uid, tag).size());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(footprint.isFinishing());
        assertTrue(DBManager.instance().queryFootprint(app, uid, tag).isEmpty());
    }

    private void store(int tag, double latitude, double longitude, String when) {
        Footprint footprint = new Footprint();
        footprint.setUid(uid);
        footprint.setOpenTag(tag);
        footprint.setLatitude(latitude);
        footprint.setLongitude(longitude);
        footprint.setTime(when);
        DBManager.instance().insertFootprint(app, footprint);
    }

    @Test
    public void theListShowsEachTrackWithDistanceAndSpeedOpensAndDeletesIt() {
        store(7, 30.0, 120.0, "2026-12-01 08:00:00");
        store(7, 30.01, 120.0, "2026-12-01 08:10:00");
        store(7, 30.01, 120.01, "2026-12-01 08:20:00");
        // The expected distance is the sum of the two legs. Over 20 minutes, or 1200 s,
        // metres/1200 gives m/s, and multiplying by 3.6 gives km/h.
        double metres = AMapUtils.calculateLineDistance(new LatLng(30.0, 120.0), new LatLng(30.01, 120.0))
                + AMapUtils.calculateLineDistance(new LatLng(30.01, 120.0), new LatLng(30.01, 120.01));
        Activity list = Screen.open(new Intent(app, FootprinListActivity.class));
        ListView rows = (ListView) list.findViewById(R.id.footprint_list);
        assertEquals(View.GONE, list.findViewById(R.id.fotprint_null_hint).getVisibility());
        View row = rows.getAdapter().getView(0, null, rows);
        // Times show with a two-digit year and no seconds, running from the first point to the
        // last.
        assertEquals("时间：26-12-01 08:00至26-12-01 08:20", ((TextView) row.findViewById(R.id.footprint_start_time)).getText().toString());
        assertEquals("路程：" + UtilFormat.getFormat(metres / 1000) + "km    时速：" + UtilFormat.getFormat(metres / 1200 * 3.6),
                ((TextView) row.findViewById(R.id.footprint_end_time)).getText().toString());

        rows.performItemClick(row, 0, rows.getAdapter().getItemId(0));
        Activity track = Screen.next(list);
        host.run(500);
        AMap map = map(track);
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        // The camera centres on the middle of the track's bounds: (30.0+30.01)/2 = 30.005 and
        // (120.0+120.01)/2 = 120.005.
        assertEquals(30.005, map.getCameraTarget().latitude, 1e-9);
        assertEquals(120.005, map.getCameraTarget().longitude, 1e-9);
        click(track, R.id.footprint_delete);
        assertTrue(track.isFinishing());
        // Deleting the only track leaves the list empty.
        assertTrue(DBManager.instance().getFootprintList(app).isEmpty());
    }

    @Test
    public void replayFeedsStoredPointsToTheRecording() {
        record();
        long tag = DBManager.instance().getMaxFootprintOpenTag(app) + 1;
        // The rows carry uid test_gps and tag 1, yet both points are found under the signed-in
        // user and the new recording's tag, so replay stores them there.
        MatrixCursor points = new MatrixCursor(new String[] {"foid", "fouid", "folatitude", "folongitude", "fotime", "foopentag", "foaccuracy", "fospeed"});
        points.addRow(new Object[] {1, "test_gps", 30.0, 120.0, "2026-12-01 08:00:00", 1, 5f, 3f});
        points.addRow(new Object[] {2, "test_gps", 30.001, 120.0, "2026-12-01 08:01:00", 1, 5f, 12f});
        TestGPS.readData(points);
        assertEquals(2, DBManager.instance().queryFootprint(app, uid, tag).size());
        // The second stored point keeps the replayed time string, parsed to a date.
        assertEquals(UtilTime.str2Date("2026-12-01 08:01:00"), DBManager.instance().queryFootprint(app, uid, tag).get(1).getTime());
    }
}

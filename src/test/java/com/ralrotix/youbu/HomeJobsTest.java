/*
 * Drives the signed-in main screen under Robolectric and checks what it shows from stored step
 * samples and a simulated band. Each test first signs in a new user through Phone and stores
 * samples with store. Where it needs a band, it links one through linkedBand. Only then does it
 * open MainActivity, so the screen starts with the data already in place. Host, used as a rule,
 * lets a test wait for asynchronous band work with await. The helpers find and pickDay reach views
 * inside dialogs by their type rather than by id.
 */
package com.ralrotix.youbu;

import static com.ralrotix.base.bluetooth.BandLinkTest.linkedBand;
import static com.ralrotix.youbu.Ui.click;
import static com.ralrotix.youbu.datacenter.DBManagerTest.time;
import static com.ralrotix.youbu.Ui.text;
import static com.ralrotix.youbu.Ui.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralrotix.base.util.UtilTime;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.Steps;
import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.DBManager;
import com.ralrotix.youbu.datacenter.Preferences;
import com.ralrotix.youbu.stub.Band;
import com.ralrotix.youbu.stub.Host;
import com.ralrotix.youbu.stub.Phone;
import com.ralrotix.youbu.stub.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import cn.limc.androidcharts.entity.ColoredStickEntity;
import cn.limc.androidcharts.entity.IStickEntity;
import cn.limc.androidcharts.entity.ListChartData;
import cn.limc.androidcharts.view.ColoredSlipStickChart;

/**
 * The main screen's jobs: tabs, today's exercise, last night's sleep, the hints, history and share.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Rule
    public final Host host = new Host();
    private final YoubuApplication app = (YoubuApplication) RuntimeEnvironment.getApplication();
    /**
     * The colour the week chart is expected to use for a day under the goal; normal is the colour
     * for a day at or above it.
     */
    private final int fail = Color.rgb(238, 96, 25);
    private final int normal = Color.rgb(113, 113, 113);

    /**
     * Each call signs in under "h" plus nine random hex characters, so each test uses a user name
     * no other test uses.
     */
    private LoginInfo signIn() {
        Phone.setUp();
        return Phone.signIn(app, "h" + UUID.randomUUID().toString().replace("-", "").substring(0, 9));
    }

    /**
     * Stores one sample of count steps at the given time for uid; the last Steps argument, 8000,
     * is the same number the goal line shows.
     */
    private void store(String uid, String time, int count) {
        DBManager.instance().insetOrUpdateSteps(app, Arrays.asList(new Steps(uid, time, count, 8000)));
    }


    /**
     * Opens a new MainActivity on each call; tests call it again after storing more data rather
     * than refreshing a screen already open.
     */
    private Activity main() {
        return Screen.open(new Intent(app, MainActivity.class));
    }

    /**
     * The exercise tab comes last in the loop, so the screen is back on HomeFragment when back is
     * pressed.
     */
    @Test
    public void tabsSwapTheFourFragmentsAndBackGoesHome() {
        signIn();
        Activity main = main();
        int[] tabs = {R.id.main_radio_hint, R.id.main_radio_shared, R.id.main_radio_setting, R.id.main_radio_exercise};
        Class<?>[] fragments = {RemindFragment.class, SharedFragment.class, SettingFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(fragments[i], main.getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass());
        }
        // Drains any intent started earlier, so the next read returns only what the back key
        // started.
        shadowOf(main).getNextStartedActivity();
        // Back is handled, returning true, by starting the home-category intent while the activity
        // is not finishing, so the app goes behind the home screen instead of closing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void todaysExerciseShowsTheBandsStepsAgainstTheGoalAndTheWeek() {
        String uid = signIn().data.id;
        // Day d holds days[d] steps, with d counting days before today; 8000 and 7999 sit either
        // side of the goal to pin where the colour changes.
        int[] days = {100, 9000, 8000, 0, 7999, 50, 12000};
        for (int day = 0; day < 7; day++) {
            store(uid, time(day, 10, 0), days[day]);
        }
        Band band = linkedBand(host);
        band.setSteps(4000);
        Activity main = main();
        // The dialog that opens with the screen is dismissed before the screen's own views are
        // used.
        ShadowDialog.getLatestDialog().dismiss();

        // Clicking the step count asks the band again; the text reads "--" until the answer comes,
        // and await waits for 4000.
        main.findViewById(R.id.home_steps).performClick();
        assertEquals("--", text(main, R.id.home_steps));
        host.await(() -> "4000".equals(text(main, R.id.home_steps)));
        assertEquals("今天目标：8000", text(main, R.id.execise_goal));
        // 4000 of the 8000 goal gives 50%; the km and calorie lines match 0.7 m and 0.04 per step:
        // 4000 × 0.0007 = 2.80 and 4000 × 0.04 = 160.
        assertEquals("已完成：50%", text(main, R.id.execise_ratio));
        assertEquals("2.80", text(main, R.id.home_km));
        assertEquals("160", text(main, R.id.home_calorie));

        ColoredSlipStickChart chart = (ColoredSlipStickChart) main.findViewById(R.id.coloredslipstickchart);
        ListChartData<IStickEntity> week = chart.getStickData();
        // Thirteen entries, with the seven days at the even indexes 0 to 12; the odd entries
        // between them are not checked.
        assertEquals(13, week.size());
        for (int i = 0; i < 7; i++) {
            ColoredStickEntity stick = (ColoredStickEntity) week.get(2 * i);
            // Stick i shows days[6 - i], so the oldest day comes first: stick 0 is 12000 steps in
            // the normal colour and stick 6 is today's stored 100 in the fail colour; exactly 8000
            // counts as met.
            int total = days[6 - i];
            assertEquals(total, stick.getHigh(), 0);
            assertEquals(total < 8000 ? fail : normal, stick.getColor());
        }
        // drawn to a scale that holds every day: from 0 to at least the best day
        chart.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(0, chart.getMinValue(), 0);
        assertTrue(chart.getMaxValue() >= 12000);

        // The test waits for BTManager to report the link down before clicking, so the toast comes
        // from the disconnected case.
        band.leaveRange();
        host.await(() -> !BTManager.instances(app).isConnected());
        click(main, R.id.home_steps);
        assertEquals("连接已断开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lastNightsSleepComesFromTheStoredSamples() {
        String uid = signIn().data.id;
        // With no sample stored yet, sleep reads 0.0h and the waking count is zero.
        Activity empty = main();
        assertEquals("0.0h", text(empty, R.id.home_sleep_length));
        assertEquals("醒来次数：0次", text(empty, R.id.home_awake_count));
        // a night of samples none of which is asleep shows no sleep
        store(uid, time(1, 21, 0), 150);
        store(uid, time(1, 21, 15), 150);
        assertEquals("0.0h", text(main(), R.id.home_sleep_length));

        // from 22:15 to 02:45 asleep: 14 samples under 5 steps (deep), 5 light, one waking at 23:45
        int[] counts = {120, 30, 20, 0, 0, 0, 0, 60, 0, 0, 0, 0, 3, 2, 1, 10, 15, 0, 0, 0, 200};
        for (int i = 0; i < counts.length; i++) {
            // Samples run every 15 minutes from 22:00; minutes at or past 24 × 60 move to day 0
            // with the hour wrapped: i = 8 gives 1440, stored as day 0 at 00:00, and i = 20 gives
            // 1620, day 0 at 03:00.
            int minutes = 22 * 60 + 15 * i;
            store(uid, time(minutes >= 24 * 60 ? 0 : 1, minutes / 60 % 24, minutes % 60), counts[i]);
        }
        Activity main = main();
        // 14 deep quarter hours make 3.5h; 5 light ones make 1.25h, shown as 1.2h; together 4.75h,
        // shown as 4.8h.
        assertEquals("3.5h", text(main, R.id.home_deep_sleep_count));
        assertEquals("1.2h", text(main, R.id.home_light_sleep));
        assertEquals("4.8h", text(main, R.id.home_sleep_length));
        assertEquals("醒来次数：1次", text(main, R.id.home_awake_count));
        assertEquals("深睡次数：2次", text(main, R.id.home_deep_sleep_length));
        assertEquals("睡眠质量：很差", text(main, R.id.home_fail_asleep_length));
    }

    @Test
    public void hintsFollowTheBandState() {
        signIn();
        Activity unbound = main();
        // With no band address stored, the opening dialog asks whether to bind a device.
        assertEquals("未绑定设备，是否马上绑定？", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // A stub band is set up at the address saved in Preferences and scanning starts; a main
        // screen opened while scanning shows home_knock.
        new Band("C4:BE:84:00:00:05");
        Preferences.setBLeAddress(app, "C4:BE:84:00:00:05");
        BTManager.instances(app).startScanning();
        host.await(() -> app.getBleState() == YoubuApplication.BLE_STATE_ON_SCANNING);
        Activity scanning = main();
        assertEquals(View.VISIBLE, scanning.findViewById(R.id.home_knock).getVisibility());

        // The saved address is cleared before linking; with a linked band, home_knock is invisible
        // and the read-steps prompt opens.
        Preferences.removeBleAddress(app);
        linkedBand(host);
        Activity linked = main();
        AlertDialog readSteps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, linked.findViewById(R.id.home_knock).getVisibility());
        // Ticking the prompt's checkbox before confirming turns the prompt off in Preferences, so
        // a later main screen leaves this same dialog as the latest one.
        find(readSteps.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        readSteps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertFalse(Preferences.isShowReadStepsHint(app));
        main();
        assertEquals(readSteps, ShadowDialog.getLatestDialog());
    }

    /**
     * Searches depth-first, checking the view itself before its children in order; it returns the
     * first view of the type found, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the history date dialog, sets its picker to day and confirms, then calls Ui.idle
     * before the caller checks the history screen.
     */
    private void pickDay(Activity history, Calendar day) {
        click(history, R.id.history_dialog);
        AlertDialog calendar = (AlertDialog) ShadowDialog.getLatestDialog();
        find(calendar.getWindow().getDecorView(), DatePicker.class)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    @Test
    public void historyShowsAPastDayAndRefusesTodayAndDaysWithoutData() {
        String uid = signIn().data.id;
        // Yesterday holds 7000 steps and zero samples at 23:00 and at today's midnight; four days
        // ago holds four quarter-hour samples just after midnight.
        store(uid, time(1, 9, 0), 7000);
        store(uid, time(1, 23, 0), 0);
        store(uid, time(0, 0, 0), 0);
        int[] night = {0, 95, 60, 0};
        for (int i = 0; i < night.length; i++) {
            store(uid, time(4, 0, 15 * i), night[i]);
        }
        Activity main = main();
        // History opens on yesterday.
        Activity history = enter(main, R.id.history, HistoryActivity.class);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(UtilTime.getDayAndWeekFormat(yesterday.getTime()), text(history, R.id.history_title));
        assertEquals("7000", text(history, R.id.history_steps_text));
        assertEquals("中度活跃", text(history, R.id.history_steps_lvl));
        // 7000 of 8000 is 87.5%, shown as 88%; 7000 × 0.0007 = 4.90 km and 7000 × 0.04 = 280.
        assertEquals("已完成：88%", text(history, R.id.history_steps_ratio_text));
        assertEquals("4.90", text(history, R.id.history_steps_km));
        assertEquals("280", text(history, R.id.history_steps_cal));
        assertEquals("0.5", text(history, R.id.history_sleep_length));

        // Today is refused with the out-of-range toast.
        pickDay(history, Calendar.getInstance());
        assertEquals("时间超出范围", ShadowToast.getTextOfLatestToast());
        Calendar empty = Calendar.getInstance();
        empty.add(Calendar.DAY_OF_MONTH, -5);
        // Five days ago has no steps, so the no-data toast shows, yet the screen still moves to
        // that day; its night is made of the samples stored just after midnight four days ago.
        pickDay(history, empty);
        assertEquals("无数据", ShadowToast.getTextOfLatestToast());
        // the day without steps shows under its own title, with its night's sleep
        assertEquals(UtilTime.getDayAndWeekFormat(empty.getTime()), text(history, R.id.history_title));
        assertEquals("0", text(history, R.id.history_steps_text));
        assertEquals("0.8", text(history, R.id.history_sleep_length));
        // 95 steps is falling asleep, and the two inner samples over 50 are wakings
        assertEquals("入睡时间：25.0%", text(history, R.id.history_fall_asleep_ratio));
        assertEquals("醒来时间：50.0%", text(history, R.id.history_awake_ratio));

        // The share entry is only checked to open ShareActivity.
        enter(main, R.id.share, ShareActivity.class);
    }
}

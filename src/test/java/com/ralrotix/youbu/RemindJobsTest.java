/*
 * Checks the reminder screens under Robolectric: what the reminder tab shows, which switches only
 * store a preference and which also send a command to a simulated band, and how alarm clocks and
 * the sleep reminder are saved, scheduled with AlarmManager and handled when fired. setUp signs in
 * a new user before each test. Tests that need a band link one through linkedBand and count
 * band.writes() before and after an action. Scheduled alarms are read from Robolectric's
 * AlarmManager shadow. They are fired by sending their PendingIntent, so AlarmReceiver runs
 * without waiting for the trigger time.
 */
package com.ralrotix.youbu;

import static com.ralrotix.base.bluetooth.BandLinkTest.linkedBand;
import static com.ralrotix.base.bluetooth.BandLinkTest.wrote;
import static com.ralrotix.youbu.Ui.click;
import static com.ralrotix.youbu.Ui.text;
import static com.ralrotix.youbu.Ui.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotix.base.util.SaveObject;
import com.ralrotix.youbu.bean.Alarm;
import com.ralrotix.youbu.bean.BtKeys;
import com.ralrotix.youbu.bean.SleepAlarm;
import com.ralrotix.youbu.datacenter.Preferences;
import com.ralrotix.youbu.service.AlarmReceiver;
import com.ralrotix.youbu.stub.Band;
import com.ralrotix.youbu.stub.Host;
import com.ralrotix.youbu.stub.Phone;
import com.ralrotix.youbu.stub.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * The reminder jobs: the tab, the switches, alarm clocks and the sleep reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {

    @Rule
    public final Host host = new Host();
    private final YoubuApplication app = (YoubuApplication) RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
    /**
     * Set by the tests that link a band; it stays null in the others.
     */
    private Band band;

    @Before
    public void setUp() {
        // "r" plus nine random hex characters gives each test its own user name.
        Phone.setUp();
        Phone.signIn(app, "r" + UUID.randomUUID().toString().replace("-", "").substring(0, 9));
    }


    /**
     * Flips the switch as a tap would, then calls Ui.idle before the caller asserts.
     */
    private static void toggle(Activity activity, int id) {
        ((CompoundButton) activity.findViewById(id)).toggle();
        Ui.idle();
    }

    /** The alarms AlarmManager holds now for AlarmReceiver, by request code. */
    private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        // Copied into a new list, so a list already taken does not change when alarms are later
        // set or cancelled.
        return new ArrayList<>(shadowOf(alarmManager).getScheduledAlarms());
    }

    /** AlarmManager fires the alarm: its broadcast reaches AlarmReceiver. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws PendingIntent.CanceledException {
        alarm.operation.send();
        Ui.idle();
    }

    @Test
    public void theTabShowsEachReminderAndItsNewStateOnReturn() {
        // Built through a controller so the test can pause and resume MainActivity and see the tab
        // refresh.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Dismisses the dialog that opens with the screen, so the clicks reach the tab.
        ShadowDialog.getLatestDialog().dismiss();
        click(main, R.id.main_radio_hint);
        // The defaults right after sign-in: phone and SMS reminders on, the long-sit reminder off,
        // no alarm clock.
        assertEquals("已开启", text(main, R.id.remind_phone_text));
        assertEquals("已开启", text(main, R.id.remind_sms_text));
        assertEquals("未开启", text(main, R.id.remind_long_time));
        assertEquals("没有开启闹钟", text(main, R.id.remind_clock_text));

        Activity sit = enter(main, R.id.remind_long_layout, SwitchLongTimeActivity.class);
        toggle(sit, R.id.switch_button);
        Activity sms = enter(main, R.id.remind_sms_layout, SwitchSMSActivity.class);
        toggle(sms, R.id.switch_button);
        enter(main, R.id.remind_sleep_layout, OpenSleepAlarmActivity.class);
        enter(main, R.id.remind_phone_layout, SwitchPhoneActivity.class);
        enter(main, R.id.remind_clock_layout, ClockActivity.class);
        // Two alarm clocks, only one of them open, and an open sleep reminder at 22:05 are saved
        // directly with SaveObject under the keys the screens read.
        ArrayList<Alarm> alarms = new ArrayList<>();
        Alarm open = new Alarm();
        open.setOpen(true);
        alarms.add(open);
        alarms.add(new Alarm());
        SaveObject.save(alarms, app, AlarmReceiver.ALARM_LIST);
        SleepAlarm sleepAlarm = new SleepAlarm();
        sleepAlarm.setOpen(true);
        sleepAlarm.setHour(22);
        sleepAlarm.setMinute(5);
        SaveObject.save(sleepAlarm, app, OpenSleepAlarmActivity.SLEEP_ALARM_OBJ);
        // Pausing and then resuming makes the tab show the new state: long-sit and SMS flipped by
        // the toggles, one open alarm counted, and minute 5 shown as 05.
        controller.pause().resume();
        assertEquals("已开启", text(main, R.id.remind_long_time));
        assertEquals("未开启", text(main, R.id.remind_sms_text));
        assertEquals("开启了1个闹钟", text(main, R.id.remind_clock_text));
        assertEquals("睡眠提醒：22:05", text(main, R.id.remind_sleep));
    }

    @Test
    public void phoneAndSmsSwitchesSaveOnlyTheFlagWhileSitAndStepSwitchesAlsoTellTheBand() {
        band = linkedBand(host);
        // Writes so far, from linking; the later checks only look at writes made after this point.
        int before = band.writes().size();
        Activity phone = Screen.open(new Intent(app, SwitchPhoneActivity.class));
        assertEquals("电话提醒", text(phone, R.id.switch_info));
        toggle(phone, R.id.switch_button);
        Activity sms = Screen.open(new Intent(app, SwitchSMSActivity.class));
        toggle(sms, R.id.switch_button);
        // Moves the host on 500 ms, so any write started by the toggles would show up before the
        // count is checked.
        host.run(500);
        assertFalse(Preferences.isAlarmPhone(app));
        assertFalse(Preferences.isAlarmSMS(app));
        // No new write: the phone and SMS switches change only their preference.
        assertEquals(before, band.writes().size());

        Activity sit = Screen.open(new Intent(app, SwitchLongTimeActivity.class));
        toggle(sit, R.id.switch_button);
        assertEquals("已开启", text(sit, R.id.switch_state));
        Activity steps = Screen.open(new Intent(app, SwitchStepsActivity.class));
        toggle(steps, R.id.switch_button);
        host.run(500);
        assertTrue(Preferences.isLongTimeOpen(app));
        assertFalse(Preferences.isStepsOpen(app));
        // Only the writes made since before, one per switch and in toggle order: 'L' with 1 for
        // long-sit turned on, then 'C' with 0 for steps turned off.
        List<Band.Write> writes = band.writes().subList(before, band.writes().size());
        assertEquals(2, writes.size());
        assertEquals('L', writes.get(0).data[0]);
        assertEquals(1, writes.get(0).data[1]);
        assertEquals('C', writes.get(1).data[0]);
        assertEquals(0, writes.get(1).data[1]);
    }

    /** Fills ClockActivity's dialog: time, the ticked days and the text. */
    private void fillAlarm(int hour, int minute, boolean today, String msg) {
        AlertDialog dialog = Ui.dialog();
        // The form's children are reached by position inside the custom frame: 0 is the time
        // picker, 1 the row of day checkboxes, 2 the message.
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        android.widget.TimePicker time = (android.widget.TimePicker) form.getChildAt(0);
        time.setHour(hour);
        time.setMinute(minute);
        ViewGroup days = (ViewGroup) form.getChildAt(1);
        // The checkbox index is DAY_OF_WEEK − 1: Sunday (1) maps to child 0 and Monday (2) to
        // child 1.
        int todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        ((CheckBox) days.getChildAt(todayIndex)).setChecked(today);
        ((EditText) form.getChildAt(2)).setText(msg);
        Ui.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Alarm> saved() {
        // SaveObject.qury returns the stored object untyped; the cast expects the list to have
        // been saved as an ArrayList of Alarm.
        return (ArrayList<Alarm>) SaveObject.qury(app, AlarmReceiver.ALARM_LIST);
    }

    @Test
    public void alarmClocksAreSavedScheduledAndRingTheBandOnTheirDays() throws Exception {
        band = linkedBand(host);
        // The new alarm is expected to carry one more than the value Preferences.toNextAlarmId
        // returns here.
        int nextId = Preferences.toNextAlarmId(app) + 1;
        Activity clock = Screen.open(new Intent(app, ClockActivity.class));
        click(clock, R.id.clock_add);
        // Set at 07:30, ticked for today, with an empty message; the scheduled intent then carries
        // no MSG extra.
        fillAlarm(7, 30, true, "");
        Alarm alarm = saved().get(0);
        assertTrue(alarm.getOpenDay()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
        assertEquals(nextId, alarm.getId());
        assertEquals(7, alarm.getHour());
        // The one scheduled alarm is read back from the shadow: its intent has the alarm's id and
        // the T_ALARM type, and it triggers at 07:30.
        ShadowAlarmManager.ScheduledAlarm ring = scheduled().get(0);
        Intent intent = shadowOf(ring.operation).getSavedIntent();
        assertEquals(nextId, intent.getIntExtra(AlarmReceiver.ID, 0));
        assertEquals(AlarmReceiver.T_ALARM, intent.getStringExtra(AlarmReceiver.TYPE));
        assertNull(intent.getStringExtra(AlarmReceiver.MSG));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(ring.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Fired on a day it is ticked for, the alarm makes the band receive BtKeys.ALARM and shows
        // the alarm toast.
        fire(ring);
        host.run(300);
        assertTrue(wrote(band, BtKeys.ALARM));
        assertEquals("悠步闹钟", ShadowToast.getTextOfLatestToast());

        // edited to keep quiet today: firing stays silent
        ListView list = (ListView) clock.findViewById(R.id.clock_list);
        // Clicking row 0 opens the same dialog for editing; the alarm is saved as 08:00, not
        // ticked for today, with a message that goes into the rescheduled intent.
        list.performItemClick(null, 0, 0);
        fillAlarm(8, 0, false, "起床啦");
        assertEquals(8, saved().get(0).getHour());
        assertEquals("起床啦", shadowOf(scheduled().get(0).operation).getSavedIntent().getStringExtra(AlarmReceiver.MSG));
        int writes = band.writes().size();
        // Toasts are reset, so a null latest toast proves this firing showed none.
        ShadowToast.reset();
        fire(scheduled().get(0));
        host.run(300);
        assertEquals(writes, band.writes().size());
        assertNull(ShadowToast.getTextOfLatestToast());

        // switched off: no alarm is left scheduled; deleted: gone from the list
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        ((CompoundButton) list.getChildAt(0).findViewById(R.id.clock_switch)).toggle();
        Ui.idle();
        // Switching the row off saves it closed and leaves nothing scheduled; a long click on the
        // row then deletes it from the saved list.
        assertFalse(saved().get(0).isOpen());
        assertTrue(scheduled().isEmpty());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertTrue(saved().isEmpty());
    }

    @Test
    public void sleepReminderIsSavedScheduledAndTellsTheBandWhileOn() throws Exception {
        band = linkedBand(host);
        // Built through a controller because the test reads the saved reminder after each pause,
        // driving pause and resume itself.
        ActivityController<OpenSleepAlarmActivity> controller = Robolectric.buildActivity(OpenSleepAlarmActivity.class).setup();
        OpenSleepAlarmActivity activity = controller.get();
        toggle(activity, R.id.sleep_remind_switch);
        // The time picker is the first child of sleep_remind_time.
        android.widget.TimePicker picker = (android.widget.TimePicker) ((ViewGroup) activity.findViewById(R.id.sleep_remind_time)).getChildAt(0);
        // switched on as shown: the time on the screen is saved
        controller.pause();
        SleepAlarm saved = (SleepAlarm) SaveObject.qury(app, OpenSleepAlarmActivity.SLEEP_ALARM_OBJ);
        // Compared as "hour:minute" strings, so one assertion checks both fields against the time
        // shown.
        assertEquals(picker.getHour() + ":" + picker.getMinute(), saved.getHour() + ":" + saved.getMinute());
        controller.resume();
        // The activity is resumed before the picker changes and paused again, so 22:30 is saved.
        picker.setHour(22);
        picker.setMinute(30);
        controller.pause();
        saved = (SleepAlarm) SaveObject.qury(app, OpenSleepAlarmActivity.SLEEP_ALARM_OBJ);
        assertTrue(saved.isOpen());
        assertEquals(22, saved.getHour());
        assertTrue(Preferences.getSleepOpen(app));
        ShadowAlarmManager.ScheduledAlarm ring = scheduled().get(0);
        assertEquals(AlarmReceiver.T_SLEEP, shadowOf(ring.operation).getSavedIntent().getStringExtra(AlarmReceiver.TYPE));

        // Firing the sleep alarm makes the band receive BtKeys.ALARM and shows the bedtime toast.
        fire(ring);
        host.run(300);
        assertTrue(wrote(band, BtKeys.ALARM));
        assertEquals("睡觉的时间到了", ShadowToast.getTextOfLatestToast());

        controller.resume();
        // Switched off and paused: the preference clears and no alarm is left scheduled.
        toggle(activity, R.id.sleep_remind_switch);
        controller.pause();
        assertFalse(Preferences.getSleepOpen(app));
        assertTrue(scheduled().isEmpty());
        int writes = band.writes().size();
        // The old PendingIntent is sent again; with the reminder off, the band gets no new write.
        fire(ring);
        host.run(300);
        assertEquals(writes, band.writes().size());
    }
}

/*
 * Checks the background work on Robolectric. It covers the services the application starts, the
 * history sync from a linked Band into DBManager, step upload with retries against a failing
 * server, and forwarding of ringing, missed calls and unread SMS to the band. Users are either
 * signed in through Phone, so the server knows them, or set only in the app through
 * signedInUnknown. Band writes are checked through wrote and writes.
 */
package com.ralrotix.youbu.service;

import static com.ralrotix.base.bluetooth.BandLinkTest.linkedBand;
import static com.ralrotix.base.bluetooth.BandLinkTest.wrote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.ralrotix.base.bluetooth.DeviceService;
import com.ralrotix.base.util.UtilTime;
import com.ralrotix.youbu.stub.Phone;
import com.ralrotix.youbu.stub.PhoneProvider;
import com.ralrotix.youbu.YoubuApplication;
import com.ralrotix.youbu.bean.BtKeys;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.RankingParams;
import com.ralrotix.youbu.bean.Steps;
import com.ralrotix.youbu.datacenter.DBManager;
import com.ralrotix.youbu.datacenter.Preferences;
import com.ralrotix.youbu.stub.Band;
import com.ralrotix.youbu.stub.Host;
import com.ralrotix.youbu.stub.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private final YoubuApplication app = (YoubuApplication) RuntimeEnvironment.getApplication();
    @Rule
    public final Host host = new Host();

    /** A user the app holds as signed in and the server doesn't know. */
    private LoginInfo signedInUnknown(String name) {
        // The id is the name plus a random UUID, with status 1, so the app treats it as signed in
        // while the server has no such user.
        LoginInfo info = new Gson().fromJson("{\"status\":1,\"data\":{\"id\":\"" + name + UUID.randomUUID() + "\"}}", LoginInfo.class);
        app.setLoginInfo(info);
        return info;
    }

    @Test
    public void applicationStartsItsFourServices() {
        List<String> started = new ArrayList<>();
        Intent intent;
        // Drains the queue of started services in start order; the expected order is part of the
        // assertion.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(PhoneService.class.getName(), DeviceService.class.getName(),
                UploadService.class.getName(), UpdateHistoryService.class.getName()), started);
    }

    /**
     * One hour back, cut to the hour: at 14:37 this gives 13:00 the same day.
     */
    private static long lastFullHour() {
        Calendar hour = Calendar.getInstance();
        hour.add(Calendar.HOUR_OF_DAY, -1);
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        return hour.getTimeInMillis();
    }

    @Test
    public void historySyncReadsTheBandSinceTheNewestRowUpToTheLastFullHourAndDropsOversizedCounts() {
        LoginInfo info = signedInUnknown("history");
        long lastFullHour = lastFullHour();
        // Newest row at 9 h 15 min before the last full hour, for example 03:45 when that hour is
        // 13:00.
        long newest = lastFullHour - 9 * 3600000L - 900000;
        DBManager.instance().insetOrUpdateSteps(app, Arrays.asList(new Steps(info.data.id,
                UtilTime.getSecondFormat(new java.util.Date(newest)), 1, 8000)));
        Band band = linkedBand(host);
        for (long t = newest - 3600000; t < System.currentTimeMillis(); t += 900000) {
            // A slot k steps of 15 minutes after the newest row holds k + 2, so each stored row
            // can be checked against its time.
            band.setHistory(t, (int) ((t - newest) / 900000 % 90) + 2);
        }
        // Puts 8000 in the second slot after the newest row. The test expects that slot to be left
        // out of the table.
        band.setHistory(newest + 1800000, 8000);
        // two hours a packet from the slot after the newest row; nothing after the last full hour
        String last = UtilTime.getSecondFormat(new java.util.Date(lastFullHour + 2700000));

        app.sendBroadcast(new Intent(UpdateHistoryService.ACTION_READ_HISTORY_STEPS));
        // Waits until the newest stored time reaches the final slot, 45 minutes into the last full
        // hour.
        host.await(() -> last.equals(DBManager.instance().queryHistoryMaxTime(app, info.data.id)));

        List<Steps> rows = DBManager.instance().querySteps(app, info.data.id, last, UtilTime.getSecondFormat(new java.util.Date(newest)));
        // The slots from newest + 15 min to last span 9 h 45 min, which is 40 slots. Add the
        // newest row and drop the 8000 slot: 1 + 40 - 1.
        assertEquals(1 + 40 - 1, rows.size());
        for (Steps row : rows) {
            long t = UtilTime.str2Date(row.getDate()).getTime();
            // The newest row keeps its count of 1; every other row matches the band's formula.
            assertEquals(t == newest ? 1 : (int) ((t - newest) / 900000 % 90) + 2, row.getCount());
        }
        // Three more seconds store nothing newer, so the sync stops at the last full hour.
        host.run(3000);
        assertEquals(last, DBManager.instance().queryHistoryMaxTime(app, info.data.id));
    }

    @Test
    public void historySyncAfterARowInsideAnHourReadsFromThatFullHour() {
        // asked with nobody signed in, the sync does nothing
        host.run(100);
        app.sendBroadcast(new Intent(UpdateHistoryService.ACTION_READ_HISTORY_STEPS));
        host.run(100);

        LoginInfo info = signedInUnknown("midhour");
        // A row 15 minutes into an hour three hours back. The sync must restart from that hour's
        // start.
        long hour = lastFullHour() - 3 * 3600000L;
        DBManager.instance().insetOrUpdateSteps(app, Arrays.asList(new Steps(info.data.id,
                UtilTime.getSecondFormat(new java.util.Date(hour + 900000)), 1, 8000)));
        Band band = linkedBand(host);
        for (long t = hour; t <= lastFullHour() + 2700000; t += 900000) {
            // A slot k steps from the hour start holds k + 10, so the slot at hour + 30 min holds
            // 12.
            band.setHistory(t, (int) ((t - hour) / 900000) + 10);
        }
        String last = UtilTime.getSecondFormat(new java.util.Date(lastFullHour() + 2700000));
        app.sendBroadcast(new Intent(UpdateHistoryService.ACTION_READ_HISTORY_STEPS));
        host.await(() -> last.equals(DBManager.instance().queryHistoryMaxTime(app, info.data.id)));
        String slot = UtilTime.getSecondFormat(new java.util.Date(hour + 1800000));
        // Reading 12 there shows the band was asked from the full hour, not from the row's own
        // time.
        assertEquals(12, DBManager.instance().querySteps(app, info.data.id, slot, slot).get(0).getCount());
    }

    @Test
    public void uploadSendsUnsentRowsAndMarksThemOnlyWhenTheServerTakesThem() {
        LoginInfo info = Phone.signIn(app, "up" + UUID.randomUUID().toString().substring(0, 6));
        String yesterday = UtilTime.getSecondFormat(new java.util.Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        DBManager.instance().insetOrUpdateSteps(app, Arrays.asList(new Steps(info.data.id, yesterday, 321, 8000)));

        // the server answers HTTP 500 for a while: each start of the service tries once and retries three times
        StubServer server = Phone.server();
        // Errors are counted from here, since other work may already have hit the server.
        int before = server.errors();
        server.setFailing(true);
        Intent upload = new Intent(app, UploadService.class);
        // The loop runs three times, at 4, 8 and 12 new errors. The first four come from the
        // service that was already running. After two more failing starts, the server recovers
        // before the third start, because failing stays on only while errors stay below before +
        // 12.
        for (int errors = before + 4; errors <= before + 12; errors += 4) {
            int answered = errors;
            host.await(() -> server.errors() >= answered);
            app.stopService(upload);
            // Runs the stop before the next start, so the restart begins a fresh attempt.
            host.pump();
            server.setFailing(errors < before + 12);
            app.startService(upload);
        }
        host.await(() -> DBManager.instance().queryNoUploadSteps(app, info.data.id).isEmpty());
        Object rank = Phone.server().service().call("rank/yesterday", Map.of("id", info.data.id, "page", "0", "size", "1"), Map.of());
        // The server's yesterday ranking shows the uploaded 321 as the user's own steps.
        assertEquals(321, new Gson().fromJson(new Gson().toJson(rank), RankingParams.class).data.ownRank.steps);
    }

    @Test
    public void uploadKeepsRowsTheServerRefuses() {
        LoginInfo info = signedInUnknown("unknown");
        Phone.server();
        DBManager.instance().insetOrUpdateSteps(app, Arrays.asList(new Steps(info.data.id, UtilTime.getSecondFormat(new java.util.Date()), 5, 8000)));
        // Two simulated minutes of upload attempts for a user the server does not know leave the
        // row unsent.
        host.run(2 * 60 * 1000);
        assertEquals(1, DBManager.instance().queryNoUploadSteps(app, info.data.id).size());
    }

    @Test
    public void ringingMissedCallsAndSmsReachTheBandOnlyWhileTheirFlagsAreOn() {
        // Registers PhoneProvider for the call log, SMS and MMS authorities that the phone watcher
        // queries.
        Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
        Robolectric.setupContentProvider(PhoneProvider.class, "sms");
        Robolectric.setupContentProvider(PhoneProvider.class, "mms");
        Band band = linkedBand(host);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        ContentValues call = new ContentValues();
        call.put("number", "10086");
        call.put("type", CallLog.Calls.MISSED_TYPE);
        call.put("new", 1);
        call.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        ContentValues sms = new ContentValues();
        sms.put("read", 0);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        // Two unread messages, matching the count 2 that the band must receive.
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        app.getContentResolver().notifyChange(Uri.parse("content://mms-sms/conversations"), null);
        // Waits for the SMS count, then expects the ringing notice and a missed-call count of 1 to
        // have been written as well.
        host.await(() -> wrote(band, BtKeys.smsData(2)));
        assertTrue(wrote(band, BtKeys.RINGING));
        assertTrue(wrote(band, BtKeys.missedData(1)));

        Preferences.setAlarmPhone(app, false);
        Preferences.setAlarmSMS(app, false);
        int before = band.writes().size();
        // A new idle-to-ringing change and fresh notifications must add no writes once both flags
        // are off.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        app.getContentResolver().notifyChange(Uri.parse("content://mms-sms/conversations"), null);
        host.run(1000);
        assertEquals(before, band.writes().size());
        // The band did receive writes earlier, so the unchanged size does not come from an empty
        // list.
        assertFalse(band.writes().isEmpty());
    }
}

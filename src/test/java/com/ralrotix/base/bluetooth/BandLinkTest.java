/*
 * Drives the app's Bluetooth link against a scripted Band under Robolectric; the Host rule
 * supplies the clock that the waits and runs advance. linkedBand is the shared entry point. It
 * puts a Band in range, starts scanning through BTManager and waits until the app reports
 * available services and the band has received the long-time setting. The device tests reuse
 * linkedBand and wrote. The tests here check what was saved and written, how step notifications
 * are applied, how a lost link falls back to scanning, and how CharsAndServices picks services and
 * characteristics by UUID.
 */
package com.ralrotix.base.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrotix.youbu.YoubuApplication;
import com.ralrotix.youbu.bean.BtKeys;
import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.Preferences;
import com.ralrotix.youbu.stub.Band;
import com.ralrotix.youbu.stub.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {

    /**
     * Robolectric's application is cast to YoubuApplication, so the manifest's application class
     * must be YoubuApplication or construction of the test fails before any test runs.
     */
    private final YoubuApplication app = (YoubuApplication) RuntimeEnvironment.getApplication();
    @Rule
    public final Host host = new Host();

    /** Scans from the app's start until the band stand-in is linked and set up. */
    public static Band linkedBand(Host host) {
        YoubuApplication app = YoubuApplication.getYoubuContext();
        Band band = new Band("C4:BE:84:00:00:01");
        band.comeIntoRange();
        BTManager.instances(app).startScanning();
        // Waiting for the long-time write, and not just the service state, makes the return point
        // the end of set-up. The expected bytes come from the same preference the app reads, so
        // the check holds whichever way that setting is.
        host.await(() -> app.getBleState() == YoubuApplication.BLE_STATE_AVAILABLE_SERVICES
                && wrote(band, BtKeys.longTimeData(Preferences.isLongTimeOpen(app))));
        return band;
    }

    /**
     * Scans the band's writes in order and matches by content only, ignoring which characteristic
     * each went to; an empty write list gives false.
     */
    public static boolean wrote(Band band, byte[] data) {
        for (Band.Write write : band.writes()) {
            if (Arrays.equals(write.data, data)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bandInRangeIsFoundByNameSavedLinkedAndSetUp() {
        Band band = linkedBand(host);

        assertEquals(band.address(), Preferences.getBLeAddress(app));
        assertTrue(BTManager.instances(app).isConnected());
        List<Band.Write> writes = band.writes();
        // The first write after linking must go to the TIME characteristic and start with 'T'; the
        // step and long-time settings only need to appear somewhere later.
        assertEquals(Band.TIME, writes.get(0).uuid);
        assertEquals('T', writes.get(0).data[0]);
        assertTrue(wrote(band, BtKeys.stepCountData(true)));
        assertTrue(wrote(band, BtKeys.longTimeData(false)));
    }

    @Test
    public void bandOutOfRangeLeavesTheStateAtScanning() {
        // This band is created but never brought into range, so the scan can't find it.
        new Band("C4:BE:84:00:00:02");
        BTManager.instances(app).startScanning();
        // 15 s of clock pass with nothing found; the state must stay at scanning and no address
        // may be saved.
        host.run(15000);
        assertEquals(YoubuApplication.BLE_STATE_ON_SCANNING, app.getBleState());
        assertNull(Preferences.getBLeAddress(app));
    }

    @Test
    public void stepsNotificationSetsTodaysCountAndAMalformedOneIsRefused() {
        Band band = linkedBand(host);
        List<Integer> updates = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a broadcast without the steps extra, which would then fail the 4321
                // check.
                updates.add(intent.getIntExtra(BleManagerService.PARAM_STEPS_COUNT, -1));
            }
        }, new IntentFilter(BleManagerService.ACTION_STEPS_UPDATE));

        band.setSteps(4321);
        BTManager.instances(app).requestSteps();
        host.await(() -> !updates.isEmpty());
        assertEquals(4321, Preferences.getTodayStepCount(app));
        assertEquals(Integer.valueOf(4321), updates.get(0));

        // The app must reject this notification and show the check-error toast, while the stored
        // count and the broadcast list stay as they were after 4321.
        band.notify(new byte[] {'S', 0, 7, 0, 8});
        host.run(500);
        assertEquals("数据校验错误", ShadowToast.getTextOfLatestToast());
        assertEquals(4321, Preferences.getTodayStepCount(app));
        assertEquals(1, updates.size());
    }

    @Test
    public void aLostLinkRestartsTheLinkServiceWhichScansUntilTheBandIsBack() {
        Band band = linkedBand(host);
        band.leaveRange();
        // Leaving range must end BleManagerService and return to scanning; the extra 5 s then show
        // that scanning persists while the band is away.
        host.await(() -> BleManagerService.isNull() && app.getBleState() == YoubuApplication.BLE_STATE_ON_SCANNING);
        host.run(5000);
        assertEquals(YoubuApplication.BLE_STATE_ON_SCANNING, app.getBleState());

        // Once the band is back in range, the running scan must relink without any further call
        // from the test.
        band.comeIntoRange();
        host.await(() -> app.getBleState() == YoubuApplication.BLE_STATE_AVAILABLE_SERVICES && band.isConnected());
    }

    @Test
    public void servicesAndCharacteristicsAreMatchedByTheirShortUuid() {
        CharsAndServices chars = CharsAndServices.instance();
        // Services are accepted only with the expected base. ffa0 on the standard base passes, and
        // the f000ffc0 UUID passes. The same ffa0 on a different base is refused, and so is 180a.
        assertTrue(chars.saveService(new BluetoothGattService(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb"), 0)));
        assertTrue(chars.saveService(new BluetoothGattService(UUID.fromString("f000ffc0-0451-4000-b000-000000000000"), 0)));
        assertFalse(chars.saveService(new BluetoothGattService(UUID.fromString("0000ffa0-0000-2000-8000-00805f9b34fb"), 0)));
        assertFalse(chars.saveService(new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), 0)));

        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb"), 0, 0);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb"), 0, 0);
        BluetoothGattCharacteristic version = new BluetoothGattCharacteristic(UUID.fromString(BtKeys.VERSION_CHAR_UUID), 0, 0);
        // saveChars returns true for the notify and version characteristics and false for the
        // write one, yet the getters return all three afterwards. So the return value alone
        // doesn't say whether a characteristic was kept.
        assertTrue(chars.saveChars(notify));
        assertFalse(chars.saveChars(write));
        assertTrue(chars.saveChars(version));
        assertEquals(notify, chars.getNotifyChars());
        assertEquals(write, chars.getWriteChars());
        assertEquals(version, chars.getVersionChars());
    }
}

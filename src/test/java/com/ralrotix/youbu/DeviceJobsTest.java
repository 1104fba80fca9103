/*
 * Runs the band and settings screens against a freshly registered, signed-in user and a scripted
 * Band, reusing linkedBand and wrote from the Bluetooth link tests. Tests open screens with Screen
 * and wait on the Host clock for link state, band writes or visible views. Results are checked
 * through view text, toasts, Preferences and the services the app stops. settings opens Main,
 * dismisses the dialog it shows and switches to the settings tab.
 */
package com.ralrotix.youbu;

import static com.ralrotix.base.bluetooth.BandLinkTest.linkedBand;
import static com.ralrotix.youbu.Ui.click;
import static com.ralrotix.youbu.Ui.text;
import static com.ralrotix.youbu.Ui.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrotix.base.bluetooth.BleManagerService;
import com.ralrotix.base.bluetooth.DeviceService;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.youbu.bean.BtKeys;
import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.FootprintManager;
import com.ralrotix.youbu.datacenter.FwUdateManager;
import com.ralrotix.youbu.datacenter.Preferences;
import com.ralrotix.youbu.service.PhoneService;
import com.ralrotix.youbu.service.UpdateHistoryService;
import com.ralrotix.youbu.service.UploadService;
import com.ralrotix.youbu.stub.Band;
import com.ralrotix.youbu.stub.Host;
import com.ralrotix.youbu.stub.Phone;
import com.ralrotix.youbu.stub.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The device and settings jobs: bind and unbind, the settings tab, firmware update, app update,
 * about and close.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    @Rule
    public final Host host = new Host();
    private final YoubuApplication app = (YoubuApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.setUp();
        // 'd' plus nine hex characters gives each run its own account.
        Phone.signIn(app, "d" + UUID.randomUUID().toString().replace("-", "").substring(0, 9));
    }


    private static boolean shown(Activity activity, int id) {
        // isShown also needs every parent to be visible, so a view inside a hidden section counts
        // as not shown; a missing id gives false.
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private Activity settings() {
        Activity main = Screen.open(new Intent(app, MainActivity.class));
        // Main must show a dialog on opening; otherwise getLatestDialog would give null and
        // dismiss would throw.
        ShadowDialog.getLatestDialog().dismiss();
        click(main, R.id.main_radio_setting);
        return main;
    }

    @Test
    public void bindFindsTheBandOrFailsAndSearchesAgainAndUnbindForgetsIt() {
        Activity bind = Screen.open(new Intent(app, ConnectBTActivity.class));
        assertTrue(shown(bind, R.id.unbound_btn));
        click(bind, R.id.unbound_btn);
        assertTrue(shown(bind, R.id.connect_searching));
        // Running past the service's stop interval with no band in range ends the search in the
        // failure view.
        host.run(DeviceService.STOP_INTERVAL + 500);
        assertTrue(shown(bind, R.id.search_fail_btn));

        Band band = new Band("C4:BE:84:00:00:07");
        band.comeIntoRange();
        // The retry button searches again and this time finds the band now in range.
        click(bind, R.id.search_fail_btn);
        host.await(() -> app.getBleState() == YoubuApplication.BLE_STATE_AVAILABLE_SERVICES);
        assertEquals(band.address(), Preferences.getBLeAddress(app));
        assertTrue(shown(bind, R.id.connect_bound));
        assertEquals("手环：" + band.address(), text(bind, R.id.connect_address));
        assertEquals("已连接", text(bind, R.id.connect_state));

        click(bind, R.id.connect_unbind);
        // Unbinding ends the link service, clears the saved address and disconnects the band; the
        // settings tab then reads unbound.
        host.await(() -> BleManagerService.isNull());
        assertNull(Preferences.getBLeAddress(app));
        assertFalse(band.isConnected());
        assertTrue(shown(bind, R.id.unbound_btn));
        assertEquals("未绑定", text(settings(), R.id.setting_device_state));

        // a search right after an unbind, while the link service is still ending, finds the band
        click(bind, R.id.unbound_btn);
        host.await(() -> app.getBleState() == YoubuApplication.BLE_STATE_AVAILABLE_SERVICES);
        click(bind, R.id.connect_unbind);
        click(bind, R.id.unbound_btn);
        host.await(() -> app.getBleState() == YoubuApplication.BLE_STATE_AVAILABLE_SERVICES && band.isConnected());
        assertEquals(band.address(), Preferences.getBLeAddress(app));
    }

    @Test
    public void aFirmwareDownloadTheServerRefusesIsReportedAsAnError() {
        java.util.List<ResultInfo> answers = new java.util.ArrayList<>();
        // The file name is one the server refuses. The callback collects answers and the test
        // idles until one arrives, whose status must be error.
        new FwUdateManager(app).downloadFile(app, (info, tag) -> answers.add(info), "YOU_B_9.bin", "md5");
        Host.idleUntil(() -> !answers.isEmpty());
        assertEquals(ResultInfo.STATUS_ERROR, answers.get(0).status);
    }

    @Test
    public void settingsTabShowsTheProfileAndBandStateAndGuardsBandEntries() {
        Activity main = settings();
        // These are the signed-in user's defaults: male, 170 cm, 60.0 kg, step counting on,
        // footprint off, no band.
        assertEquals(app.getLoginInfo().data.alias, text(main, R.id.setting_name));
        assertEquals("男", text(main, R.id.setting_sex));
        assertEquals("170cm", text(main, R.id.setting_stature));
        assertEquals("60.0kg", text(main, R.id.setting_weight));
        assertEquals("V 1.0", text(main, R.id.setting_version_name));
        assertEquals("已开启", text(main, R.id.setting_calculate_text));
        assertEquals("未开启", text(main, R.id.setting_footprint_hint));
        assertEquals("未绑定", text(main, R.id.setting_device_state));

        // Without a band, time sync shows a not-connected toast, and the firmware and counting
        // entries start no activity.
        click(main, R.id.setting_update_time);
        assertEquals("未连接设备", ShadowToast.getTextOfLatestToast());
        click(main, R.id.setting_update_device);
        click(main, R.id.setting_calculate);
        assertNull(shadowOf(main).peekNextStartedActivity());

        Set<String> states = new HashSet<>();
        TextView state = (TextView) main.findViewById(R.id.setting_device_state);
        Band band = new Band("C4:BE:84:00:00:08");
        band.comeIntoRange();
        BTManager.instances(app).startScanning();
        // The state text is sampled at each poll, so the passing searching and connecting texts
        // are caught and not only the last one.
        host.await(() -> {
            states.add(state.getText().toString());
            return app.getBleState() == YoubuApplication.BLE_STATE_AVAILABLE_SERVICES && band.writes().size() >= 3;
        });
        assertTrue(states.toString(), states.containsAll(java.util.Arrays.asList("正在搜索设备", "正在连接", "已连接")));
        // The write count before the click is the index where the time write lands, and that write
        // must start with 'T'.
        int writes = band.writes().size();
        click(main, R.id.setting_update_time);
        host.run(300);
        assertEquals('T', band.writes().get(writes).data[0]);
        enter(main, R.id.setting_calculate, SwitchStepsActivity.class);
        enter(main, R.id.setting_update_device, FwUpdateActivity.class);
    }

    @Test
    public void firmwareUpdateFindsTheNewerImageAndSendsItInBlocksUntilTheBandRunsIt() {
        Band band = linkedBand(host);
        Activity update = Screen.open(new Intent(app, FwUpdateActivity.class));
        click(update, R.id.fw_check_btn);
        host.await(() -> shown(update, R.id.fw_fined));

        click(update, R.id.firm_finded_upgrade);
        // The update first writes TO_A and the band switches to image A. Blocks are then sent
        // until the band runs image B at version 2, and the screen returns to its check view with
        // the up-to-date hint.
        host.await(() -> band.image() == 'A');
        host.await(() -> shown(update, R.id.fw_upgrade));
        host.await(() -> band.image() == 'B' && band.version() == 2);
        host.await(() -> shown(update, R.id.fw_check));
        assertEquals("你的设备版本已是最新", text(update, R.id.firm_check_hint));
        assertTrue(com.ralrotix.base.bluetooth.BandLinkTest.wrote(band, BtKeys.TO_A));

        // A second check on a new screen finds nothing newer.
        Activity again = Screen.open(new Intent(app, FwUpdateActivity.class));
        click(again, R.id.fw_check_btn);
        host.await(() -> shown(again, R.id.firm_check_hint));
        assertEquals("你的设备版本已是最新", text(again, R.id.firm_check_hint));
    }

    @Test
    public void appUpdateAboutAndClose() {
        Activity main = settings();
        click(main, R.id.setting_update);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        Activity about = enter(main, R.id.setting_software, SoftwareActivity.class);
        assertEquals("版本号：1.0", text(about, R.id.software_ver));

        // GPS is opened first so the test can show that close stops it.
        FootprintManager.getInstance(app).open();
        click(main, R.id.setting_close);
        assertFalse(FootprintManager.getInstance(app).isOpenGPS());
        Set<String> stopped = new HashSet<>();
        Intent intent;
        // Drains every stopped-service intent. The set must equal these five, so none is missing
        // and no other service was stopped.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopped.add(intent.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(UpdateHistoryService.class.getName(), PhoneService.class.getName(),
                BleManagerService.class.getName(), UploadService.class.getName(), DeviceService.class.getName())), stopped);
        assertTrue(main.isFinishing());
    }
}

package com.ralrotix.youbu;

import static com.ralrotix.youbu.Ui.click;
import static com.ralrotix.youbu.Ui.clickDialog;
import static com.ralrotix.youbu.Ui.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrotix.youbu.rong.GroupListActivity;
import com.ralrotix.youbu.rong.RongMainActivity;
import com.ralrotix.youbu.stub.Band;
import com.ralrotix.youbu.stub.Host;
import com.ralrotix.youbu.stub.Phone;
import com.ralrotix.youbu.stub.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * From the launcher: signing in reaches MainActivity, its four tabs show, and each screen opens
 * from its entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensWalkTest {

    @Rule
    public final Host host = new Host();
    private final YoubuApplication app = (YoubuApplication) RuntimeEnvironment.getApplication();

    @Test
    public void everyScreenOpensFromItsEntry() {
        Phone.setUp();
        String name = "w" + UUID.randomUUID().toString().substring(0, 8);
        Phone.register(name);
        Band band = new Band("C4:BE:84:00:00:09");
        band.comeIntoRange();
        Activity login = Screen.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(LoginActivity.class, login.getClass());

        enter(login, R.id.login_register, RegisterActivity.class);
        click(login, R.id.login_forget);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UpdatePwdByPhoneActivity.class, Screen.next(login).getClass());
        click(login, R.id.login_forget);
        Ui.dialog().getListView().performItemClick(null, 1, 1);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UpdatePwdByEmailActivity.class, Screen.next(login).getClass());
        click(login, R.id.login_qq);
        host.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SettingInfoActivity.class, Screen.next(login).getClass());

        ((EditText) login.findViewById(R.id.login_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        click(login, R.id.login_login);
        host.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = Screen.next(login);
        assertEquals(MainActivity.class, main.getClass());

        // home: the bind dialog leads to the bind screen, which finds the band
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Activity bind = Screen.next(main);
        assertEquals(ConnectBTActivity.class, bind.getClass());
        click(bind, R.id.unbound_btn);
        host.await(() -> app.getBleState() == YoubuApplication.BLE_STATE_AVAILABLE_SERVICES);
        enter(main, R.id.history, HistoryActivity.class);
        enter(main, R.id.share, ShareActivity.class);

        click(main, R.id.main_radio_hint);
        enter(main, R.id.remind_phone_layout, SwitchPhoneActivity.class);
        enter(main, R.id.remind_sms_layout, SwitchSMSActivity.class);
        enter(main, R.id.remind_clock_layout, ClockActivity.class);
        enter(main, R.id.remind_sleep_layout, OpenSleepAlarmActivity.class);
        enter(main, R.id.remind_long_layout, SwitchLongTimeActivity.class);

        click(main, R.id.main_radio_shared);
        enter(main, R.id.share_ranking, RankingActivity.class);
        enter(main, R.id.share_invite, InviteActivity.class);
        Activity chat = enter(main, R.id.share_sweet, RongMainActivity.class);
        ListView functions = (ListView) chat.findViewById(android.R.id.list);
        Class<?>[] rows = {io.rong.imkit.RongScreen.class, SearchFriendActivity.class, FriendRequestActivity.class,
                GroupListActivity.class, io.rong.imkit.RongScreen.class};
        for (int i = 0; i < rows.length; i++) {
            functions.performItemClick(null, i, i);
            assertEquals(rows[i], Screen.next(chat).getClass());
        }

        click(main, R.id.main_radio_setting);
        Activity userinfo = enter(main, R.id.setting_info, UserinfoActivity.class);
        enter(userinfo, R.id.userinfo_name, InputInfoActivity.class);
        enter(userinfo, R.id.userinfo_pwd, PwdActivity.class);
        enter(main, R.id.setting_bind, ConnectBTActivity.class);
        enter(main, R.id.setting_update_device, FwUpdateActivity.class);
        enter(main, R.id.setting_goal, InputInfoActivity.class);
        enter(main, R.id.setting_calculate, SwitchStepsActivity.class);
        enter(main, R.id.setting_software, SoftwareActivity.class);
        Activity footprints = enter(main, R.id.setting_footprint, FootprinListActivity.class);
        enter(footprints, R.id.footprint_start, FootprintActivity.class);

        click(main, R.id.main_radio_exercise);
        assertTrue(Screen.texts(main).contains("运动"));
        Activity splash = Screen.open(new Intent(app, StartAvtivity.class));
        assertTrue(Screen.texts(splash).contains("正在启动"));
        host.run(3000);
        assertEquals(MainActivity.class, Screen.next(splash).getClass());
    }
}

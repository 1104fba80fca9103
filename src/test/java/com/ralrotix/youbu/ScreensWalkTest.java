/*
 * Opens each remaining entry point once from a signed-in main screen and checks which activity it
 * starts, using Screen.next for starts that do not go through Ui.enter.
 */
package com.ralrotix.youbu;

import static com.ralrotix.youbu.Ui.click;
import static com.ralrotix.youbu.Ui.clickDialog;
import static com.ralrotix.youbu.Ui.enter;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.ralrotix.youbu.rong.RongMainActivity;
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
 * The entries that no job test opens: the home bind dialog, the more tab's entries and the chat
 * hub's rows but groups, and the settings tab's profile, bind and footprint entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensWalkTest {

    @Rule
    public final Host host = new Host();
    private final YoubuApplication app = (YoubuApplication) RuntimeEnvironment.getApplication();

    @Test
    public void screensOpenFromTheirEntries() {
        Phone.setUp();
        // "w" plus the first eight characters of a UUID, the hex digits before its first dash,
        // names a new user.
        Phone.signIn(app, "w" + UUID.randomUUID().toString().substring(0, 8));
        Activity main = Screen.open(new Intent(app, MainActivity.class));
        // Accepting the bind dialog that opens with main starts ConnectBTActivity.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConnectBTActivity.class, Screen.next(main).getClass());

        click(main, R.id.main_radio_shared);
        enter(main, R.id.share_ranking, RankingActivity.class);
        enter(main, R.id.share_invite, InviteActivity.class);
        Activity chat = enter(main, R.id.share_sweet, RongMainActivity.class);
        ListView functions = (ListView) chat.findViewById(android.R.id.list);
        // One expected activity for each row of the chat hub's list; the null at position 3 marks
        // the one row this walk does not click.
        Class<?>[] rows = {io.rong.imkit.RongScreen.class, SearchFriendActivity.class, FriendRequestActivity.class,
                null, io.rong.imkit.RongScreen.class};
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                // The position is passed as the item id as well.
                functions.performItemClick(null, i, i);
                assertEquals(rows[i], Screen.next(chat).getClass());
            }
        }

        click(main, R.id.main_radio_setting);
        enter(main, R.id.setting_info, UserinfoActivity.class);
        enter(main, R.id.setting_bind, ConnectBTActivity.class);
        enter(main, R.id.setting_footprint, FootprinListActivity.class);
    }
}

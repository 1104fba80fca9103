/*
 * Runs the account screens end to end from the launcher activity against the server that Phone
 * sets up. Input goes through the Ui helpers, and Screen moves between activities. Each test gets
 * a fresh random user name. The helpers launch, signIn and nextScreen carry the common path: open
 * the login screen, fill it, and wait until the app starts its next activity before opening it.
 * Results are read back from toasts, view text, Preferences and the application's login info.
 * Server-side effects are checked by signing in again or by fetching the stored avatar.
 */
package com.ralrotix.youbu;

import static com.ralrotix.youbu.Ui.click;
import static com.ralrotix.youbu.Ui.clickDialog;
import static com.ralrotix.youbu.Ui.enter;
import static com.ralrotix.youbu.Ui.returnTo;
import static com.ralrotix.youbu.Ui.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrotix.youbu.bean.Constant;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * The account jobs from the launcher against the stub server: start, splash, sign-in, QQ and Sina
 * sign-in, register, profile after register, password reset by mail and by phone, profile edits
 * and the goal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

    @Rule
    public final Host host = new Host();
    private final YoubuApplication app = (YoubuApplication) RuntimeEnvironment.getApplication();
    /**
     * 'a' plus nine hex characters gives a ten-character name such as a3f09c2b1d. That passes
     * every register rule tested below: at least four characters, a leading letter, only letters
     * and digits.
     */
    private final String name = "a" + UUID.randomUUID().toString().replace("-", "").substring(0, 9);

    @Before
    public void setUp() {
        // Phone.setUp runs before each test, ahead of any sign-in or register call that uses the
        // server.
        Phone.setUp();
    }

    private Activity launch() {
        // Uses the package's launch intent, so whatever activity the manifest marks as launcher is
        // the one under test.
        return Screen.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Waits for the screen the activity starts next and opens it. */
    private Activity nextScreen(Activity from) {
        // Only peeks, so the started intent stays queued for Screen.next to consume. Without the
        // wait, Screen.next could run before an asynchronous server reply starts the screen.
        host.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Screen.next(from);
    }

    private Activity signIn(String user, String password) {
        // Each call launches a new login screen, so state from an earlier attempt doesn't carry
        // over.
        Activity login = launch();
        type(login, R.id.login_username, user);
        type(login, R.id.login_password, password);
        click(login, R.id.login_login);
        return login;
    }

    @Test
    public void startFillsTheSavedNameAndPasswordAndNeedsBluetoothLe() {
        Preferences.setUserName(app, "someone");
        Preferences.setPassword(app, "pass123");
        Activity login = launch();
        assertEquals("someone", ((TextView) login.findViewById(R.id.login_username)).getText().toString());
        assertEquals("pass123", ((TextView) login.findViewById(R.id.login_password)).getText().toString());

        // Turning off the Bluetooth LE feature makes the next launch finish itself with a toast
        // instead of staying on the form.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        Activity noBle = launch();
        assertTrue(noBle.isFinishing());
        assertEquals("你的手机不支持蓝牙4.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashOpensMainAfterThreeSecondsUnlessLeft() {
        Phone.signIn(app, name);
        Activity splash = Screen.open(new Intent(app, StartAvtivity.class));
        // 2.9 s of clock show no start yet; 200 ms more, 3.1 s in all, crosses the three-second
        // mark and Main opens.
        host.run(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        host.run(200);
        assertEquals(MainActivity.class, Screen.next(splash).getClass());

        org.robolectric.android.controller.ActivityController<StartAvtivity> left =
                org.robolectric.Robolectric.buildActivity(StartAvtivity.class).setup();
        // A second splash paused right after setup must start nothing even after 5 s, so leaving
        // the splash cancels the delayed jump.
        left.pause();
        host.run(5000);
        assertNull(shadowOf(left.get()).peekNextStartedActivity());
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPasswordAndSavesARightOne() {
        Phone.register(name);
        // signIn already clicks sign-in once with the empty fields; the extra click repeats it,
        // and either way the empty-name toast must be the latest.
        click(signIn("", ""), R.id.login_login);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        signIn(name, "");
        assertEquals("密码不能未空", ShadowToast.getTextOfLatestToast());

        // While the server fails, exactly one toast must appear. The wait sees the first, the 500
        // ms run leaves time for a second, and the count check rules the second out.
        Phone.server().setFailing(true);
        int toasts = ShadowToast.shownToastCount();
        signIn(name, "secret1");
        host.await(() -> ShadowToast.shownToastCount() > toasts);
        host.run(500);
        Phone.server().setFailing(false);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());

        // A wrong password shows its toast and starts no activity.
        Activity wrong = signIn(name, "secret2");
        host.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).peekNextStartedActivity());

        Activity login = signIn(name, "secret1");
        assertEquals(MainActivity.class, nextScreen(login).getClass());
        // A right password finishes the login screen and saves the name and password into both
        // Preferences and the login info.
        assertTrue(login.isFinishing());
        assertEquals(name, Preferences.getUserName(app));
        assertEquals("secret1", Preferences.getPassword(app));
        assertEquals(name, app.getLoginInfo().data.username);
    }

    @Test
    public void qqSignInOfAnUnknownIdRegistersThroughProfileThenGoesStraightIn() throws IOException {
        Activity login = launch();
        // An unknown social id leads to the profile screen in its register mode with an openid
        // extra, not to Main.
        click(login, R.id.login_qq);
        Activity profile = nextScreen(login);
        assertEquals(SettingInfoActivity.class, profile.getClass());
        assertEquals(SettingInfoActivity.QQ_REGISTER, profile.getIntent().getIntExtra(SettingInfoActivity.REGISTER_TYPE, 0));
        String openid = profile.getIntent().getStringExtra(SettingInfoActivity.OPENID);
        assertNotNull(openid);

        // Avatar, alias, height, weight and the female option are all filled before saving.
        // Afterwards the login info holds the alias, an image id and sex true.
        pickPicture(profile, R.id.setting_info_avatar);
        type(profile, R.id.setting_info_alias, "小明");
        type(profile, R.id.setting_info_stature, "175");
        type(profile, R.id.setting_info_weight, "65.5");
        click(profile, R.id.setting_info_sex_f);
        click(profile, R.id.setting_info_save);
        assertEquals(MainActivity.class, nextScreen(profile).getClass());
        assertEquals("小明", app.getLoginInfo().data.alias);
        assertNotNull(app.getLoginInfo().data.img);
        assertTrue(app.getLoginInfo().data.sex);

        // A second press of the same entry, now registered, goes straight to Main without the
        // profile screen.
        Activity again = launch();
        click(again, R.id.login_qq);
        assertEquals(MainActivity.class, nextScreen(again).getClass());

        Activity sina = launch();
        // The other social entry is checked only as far as the register mode it opens.
        click(sina, R.id.login_sina);
        Activity sinaProfile = nextScreen(sina);
        assertEquals(SettingInfoActivity.SINA_REGISTER, sinaProfile.getIntent().getIntExtra(SettingInfoActivity.REGISTER_TYPE, 0));
    }

    @Test
    public void registerChecksEachFieldAndTheNameThenSignsInThroughTheProfile() {
        // Registering name plus 't' first gives the register screen a taken name to hit below.
        Phone.register(name + "t");
        Activity register = enter(launch(), R.id.login_register, RegisterActivity.class);
        String[][] refused = {
                {"abc", "用户名不能小于4位"}, {"1abcd", "用户名必须由字母开头"}, {"ab_cd", "用户名必须由字母、数字组成"}};
        // Each bad name shows its toast on typing alone, without pressing next.
        for (String[] c : refused) {
            type(register, R.id.register_username, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        type(register, R.id.register_username, name + "t");
        // The taken-name check answers asynchronously, so the test waits for its toast; pressing
        // next afterwards must still be refused.
        host.await(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        click(register, R.id.register_next);
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());

        type(register, R.id.register_username, name);
        host.await(() -> register.findViewById(R.id.refister_available_username).getVisibility() == View.VISIBLE);
        // Each row breaks one rule, in the order password length, password match, mail, phone. The
        // earlier fields in a row are valid, so the toast names that one rule. The last row leaves
        // only the phone wrong.
        String[][] fields = {
                {"12345", "x", "a@b.com", "13800138000", "密码不能少于六位"},
                {"123456", "123457", "a@b.com", "13800138000", "两次输入密码不一致"},
                {"123456", "123456", "a@b", "13800138000", "邮箱格式不正确"},
                {"123456", "123456", "a@b.com", "12800138000", "手机号格式不正确"}};
        for (String[] f : fields) {
            type(register, R.id.register_password, f[0]);
            type(register, R.id.register_confirm, f[1]);
            type(register, R.id.register_email, f[2]);
            type(register, R.id.register_phone, f[3]);
            click(register, R.id.register_next);
            assertEquals(f[4], ShadowToast.getTextOfLatestToast());
        }
        // Only the phone is retyped; the password 123456, its confirmation and the mail stay from
        // the last row.
        type(register, R.id.register_phone, "13800138000");
        click(register, R.id.register_next);
        Activity profile = nextScreen(register);
        assertEquals(SettingInfoActivity.REGISTER, profile.getIntent().getIntExtra(SettingInfoActivity.REGISTER_TYPE, 0));

        // Same pattern for the profile. The last row leaves only the weight '.' wrong, so retyping
        // 60 is enough; alias ab and height 170 carry over.
        String[][] profileRules = {{"", "170", "60", "请输入昵称"}, {"a b", "170", "60", "昵称不能包含空格"},
                {"ab", "", "60", "请输入身高"}, {"ab", "170", "", "请输入体重"}, {"ab", "170", ".", "体重格式不正确"}};
        for (String[] r : profileRules) {
            type(profile, R.id.setting_info_alias, r[0]);
            type(profile, R.id.setting_info_stature, r[1]);
            type(profile, R.id.setting_info_weight, r[2]);
            click(profile, R.id.setting_info_save);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
        }
        type(profile, R.id.setting_info_weight, "60");
        click(profile, R.id.setting_info_save);
        assertEquals(MainActivity.class, nextScreen(profile).getClass());
        assertEquals(name, app.getLoginInfo().data.username);
        // The password saved is the 123456 typed on the register screen.
        assertEquals("123456", Preferences.getPassword(app));
    }

    @Test
    public void mailResetChecksTheUserAndMailPair() {
        Phone.register(name);
        Activity login = launch();
        // The name typed on login carries into the reset screen's name field.
        type(login, R.id.login_username, name);
        click(login, R.id.login_forget);
        // Item 1 of the reset choice list selects the mail route before the positive button is
        // pressed.
        Ui.dialog().getListView().performItemClick(null, 1, 1);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Activity mail = Screen.next(login);
        assertEquals(name, ((TextView) mail.findViewById(R.id.pwd_emial_username)).getText().toString());

        type(mail, R.id.pwd_email_email, "other@mail.com");
        click(mail, R.id.pwd_email_ok);
        TextView error = (TextView) mail.findViewById(R.id.pwd_email_error);
        host.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("用户名与邮箱不匹配", error.getText().toString());

        type(mail, R.id.pwd_email_email, name + "@mail.com");
        click(mail, R.id.pwd_email_ok);
        host.await(() -> Ui.dialog() != null && Ui.dialog().isShowing());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mail.isFinishing());
    }

    @Test
    public void phoneResetTakesTheCodeThenTheNewPasswordSignsIn() throws IOException {
        Phone.register(name);
        Activity login = launch();
        type(login, R.id.login_username, name);
        click(login, R.id.login_forget);
        // With no item picked, the positive button takes the phone route and opens the
        // phone-number dialog; that dialog's positive button sends the code.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ((EditText) Ui.dialog().findViewById(R.id.pwd_phone_phone)).setText("13800138000");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        host.await(() -> "短信已发送".equals(ShadowToast.getTextOfLatestToast()));
        Activity reset = Screen.next(login);
        assertEquals(name, ((TextView) reset.findViewById(R.id.pwd_phone_username)).getText().toString());

        // The real code comes from the server. Typing 1111 when it is 0000, and 0000 otherwise,
        // guarantees a wrong first try.
        String code = Phone.server().service().smsCode("13800138000");
        type(reset, R.id.pwd_phone_phone, "13800138000");
        type(reset, R.id.pwd_phone_code, "0000".equals(code) ? "1111" : "0000");
        click(reset, R.id.pwd_phone_code_btn);
        host.await(() -> "认证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.pwd_phone_code, code);
        type(reset, R.id.pwd_phone_pwd, "newpass1");
        type(reset, R.id.pwd_phone_confirm, "newpass1");
        click(reset, R.id.pwd_phone_ok);
        host.await(() -> Ui.dialog() != null && Ui.dialog().isShowing());

        // After the reset the old password is refused and the new one opens Main.
        Activity old = signIn(name, "secret1");
        host.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class, nextScreen(signIn(name, "newpass1")).getClass());
    }

    /** Picks a picture from the album through the avatar entry. */
    private void pickPicture(Activity activity, int entry) throws IOException {
        File picture = new File(app.getFilesDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(activity, entry);
        Ui.dialog().getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Opens the entry's input screen, types the value and comes back with it. */
    private void input(Activity userinfo, int entry, int field, String value) {
        // The password entry opens PwdActivity and every other entry opens InputInfoActivity;
        // pressing back is what hands the typed value to userinfo.
        Activity input = enter(userinfo, entry, entry == R.id.userinfo_pwd ? PwdActivity.class : InputInfoActivity.class);
        type(input, field, value);
        click(input, R.id.back);
        returnTo(userinfo, input);
    }

    @Test
    public void profileEditsReachTheServerAndBadMailOrPhoneIsRefused() throws IOException {
        Phone.signIn(app, name);
        Activity userinfo = Screen.open(new Intent(app, UserinfoActivity.class));
        input(userinfo, R.id.userinfo_name, R.id.input_edit, "新名字");
        // Each edit reaches the server asynchronously, so the test waits on what comes back
        // instead of asserting at once.
        host.await(() -> "新名字".equals(((TextView) userinfo.findViewById(R.id.userinfo_nameText)).getText().toString()));
        input(userinfo, R.id.userinfo_stature, R.id.input_edit, "181");
        input(userinfo, R.id.userinfo_weight, R.id.input_edit, "70.5");
        // Exact double comparison works here because 70.5 is exactly representable.
        host.await(() -> app.getLoginInfo().data.weight == 70.5 && app.getLoginInfo().data.stature == 181);

        // Item 1 of the sex dialog picks female.
        click(userinfo, R.id.userinfo_sex);
        Ui.dialog().getListView().performItemClick(null, 1, 1);
        host.await(() -> "女".equals(((TextView) userinfo.findViewById(R.id.userinfo_sexText)).getText().toString()));

        input(userinfo, R.id.userinfo_email, R.id.input_edit, "bad@mail");
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        input(userinfo, R.id.userinfo_phone, R.id.input_edit, "12345");
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        // The previous bad phone showed the same toast text, so clearing toasts makes the next
        // check prove a fresh toast for 1|800138000.
        ShadowToast.reset();
        input(userinfo, R.id.userinfo_phone, R.id.input_edit, "1|800138000");
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        input(userinfo, R.id.userinfo_weight, R.id.input_edit, ".");
        assertEquals("体重格式不正确", ShadowToast.getTextOfLatestToast());
        // Only the valid mail reaches the login info.
        input(userinfo, R.id.userinfo_email, R.id.input_edit, "new@mail.com");
        host.await(() -> "new@mail.com".equals(app.getLoginInfo().data.email));

        // A wrong old password is refused after returning; the right one, done next, saves secret9
        // into Preferences.
        Activity pwd = enter(userinfo, R.id.userinfo_pwd, PwdActivity.class);
        type(pwd, R.id.pwd_old_pwd, "wrong1");
        type(pwd, R.id.pwd_new_pwd, "secret9");
        type(pwd, R.id.pwd_confirm, "secret9");
        click(pwd, R.id.back);
        returnTo(userinfo, pwd);
        host.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        pwd = enter(userinfo, R.id.userinfo_pwd, PwdActivity.class);
        type(pwd, R.id.pwd_old_pwd, "secret1");
        type(pwd, R.id.pwd_new_pwd, "secret9");
        type(pwd, R.id.pwd_confirm, "secret9");
        click(pwd, R.id.back);
        returnTo(userinfo, pwd);
        host.await(() -> "secret9".equals(Preferences.getPassword(app)));

        pickPicture(userinfo, R.id.userinfo_icon_layout);
        host.await(() -> app.getLoginInfo().data.img != null);
        byte[] served;
        // Fetches the uploaded avatar from the image URL by its id and compares it with
        // avatar_small.jpg in files. This shows the server holds the app's reduced file, not the
        // 400x300 PNG.
        try (InputStream in = new URL(Constant.IMG_ROOT_URL + "?image=" + app.getLoginInfo().data.img).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(Files.readAllBytes(new File(app.getFilesDir(), "avatar_small.jpg").toPath()), served);
    }

    @Test
    public void goalFromSettingsIsTheServersAndTheHomeRatioFollows() {
        Phone.signIn(app, name);
        // The 3000 steps set before Main opens feed the home ratio checked at the end.
        Preferences.setTodayStepCount(app, 3000);
        Activity main = Screen.open(new Intent(app, MainActivity.class));
        click(main, R.id.main_radio_setting);
        Activity input = enter(main, R.id.setting_goal, InputInfoActivity.class);
        // The goal field starts from the server's 8000.
        assertEquals("8000", Ui.text(input, R.id.input_edit));
        type(input, R.id.input_edit, "6000");
        click(input, R.id.back);
        Ui.returnTo(main, input);
        TextView goal = (TextView) main.findViewById(R.id.setting_goal_text);
        host.await(() -> "6000步/每天".equals(goal.getText().toString()));
        assertEquals(6000, app.getLoginInfo().data.goal);

        click(main, R.id.main_radio_exercise);
        // 3000 steps of the new 6000 goal gives 50%.
        assertEquals("已完成：50%", ((TextView) main.findViewById(R.id.execise_ratio)).getText().toString());
    }
}

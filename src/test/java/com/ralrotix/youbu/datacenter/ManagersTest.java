package com.ralrotix.youbu.datacenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralrotix.base.net.FileInfo;
import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.util.UtilMd5;
import com.ralrotix.base.util.UtilTime;
import com.ralrotix.youbu.stub.Phone;
import com.ralrotix.youbu.bean.ChackUserNameInfo;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.FriendInfo;
import com.ralrotix.youbu.bean.FriendListResultInfo;
import com.ralrotix.youbu.bean.FriendsRequestResultInfo;
import com.ralrotix.youbu.bean.FwUdateInfo;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.RankingParams;
import com.ralrotix.youbu.bean.RegisterInfo;
import com.ralrotix.youbu.stub.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

/**
 * Each manager call a job makes, through DataCenter and HttpManager to the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private String username;

    @Before
    public void setUp() {
        Phone.server();
        username = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    static class Answer implements OnInfoRequestListener {
        ResultInfo info;
        Object tag;

        @Override
        public void onInfoRequest(ResultInfo info, Object tag) {
            this.info = info;
            this.tag = tag;
        }

        @SuppressWarnings("unchecked")
        <T extends ResultInfo> T get() {
            Host.idleUntil(() -> info != null);
            return (T) info;
        }
    }

    private LoginInfo register(String name, String password) {
        Answer registered = new Answer();
        new LoginManager(context).register(registered, name, UtilMd5.get32MD5(password), name + "@mail.com", "13800138000");
        RegisterInfo info = registered.get();
        assertEquals(1, info.status);
        Answer set = new Answer();
        new LoginManager(context).setInfo(set, info.data.id, "别名", 170, 60.5, true);
        return set.get();
    }

    private LoginInfo login(String name, String password) {
        Answer answer = new Answer();
        new LoginManager(context).login(answer, name, UtilMd5.get32MD5(password));
        return answer.get();
    }

    @Test
    public void registerSetInfoAndLogInWithTheMd5Password() {
        LoginInfo created = register(username, "secret1");
        assertEquals("别名", created.data.alias);
        assertEquals(true, created.data.sex);

        LoginInfo info = login(username, "secret1");
        assertEquals(1, info.status);
        assertEquals(created.data.id, info.data.id);
        assertEquals(170, info.data.stature);

        LoginInfo wrong = login(username, "secret2");
        assertEquals(0, wrong.status);
        assertEquals("用户名或密码错误", wrong.msg);

        Answer check = new Answer();
        new LoginManager(context).checkUserName(check, username);
        ChackUserNameInfo taken = check.get();
        assertEquals(0, taken.status);
        Answer again = new Answer();
        new LoginManager(context).register(again, username, UtilMd5.get32MD5("x123456"), "a@b.com", "13900139000");
        assertEquals(RegisterInfo.STATE_USERNAME_ERROR, again.get().status);
    }

    @Test
    public void unknownOpenIdIsStatusTwoUntilRegistered() {
        Answer first = new Answer();
        new LoginManager(context).qqlogin(first, username);
        assertEquals(LoginInfo.NO_REGISTER, first.get().status);

        Answer registered = new Answer();
        new LoginManager(context).qqRegister(registered, username, "小明", 180, 70, false);
        LoginInfo info = registered.get();
        assertEquals(1, info.status);

        Answer again = new Answer();
        new LoginManager(context).qqlogin(again, username);
        assertEquals(info.data.id, ((LoginInfo) again.get()).data.id);
        Answer sina = new Answer();
        new LoginManager(context).sinalogin(sina, username);
        assertEquals(LoginInfo.NO_REGISTER, sina.get().status);
    }

    @Test
    public void profileUpdatesAnswerTheNewProfile() throws IOException {
        String id = register(username, "secret1").data.id;
        UserInfoManager manager = new UserInfoManager(context);

        Answer goal = new Answer();
        manager.updateGoal(goal, 12000, id);
        assertEquals(12000, ((LoginInfo) goal.get()).data.goal);

        Answer wrongPwd = new Answer();
        manager.updatePwd(wrongPwd, UtilMd5.get32MD5("nope"), UtilMd5.get32MD5("secret2"), id, "tag");
        assertEquals(0, wrongPwd.get().status);
        Answer pwd = new Answer();
        manager.updatePwd(pwd, UtilMd5.get32MD5("secret1"), UtilMd5.get32MD5("secret2"), id, "tag");
        assertEquals(1, pwd.get().status);
        assertEquals("tag", pwd.tag);
        assertEquals(1, login(username, "secret2").status);

        File icon = new File(context.getFilesDir(), "icon.jpg");
        byte[] bytes = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(icon)) {
            out.write(bytes);
        }
        Answer uploaded = new Answer();
        manager.updateIcon(uploaded, icon.getPath(), id);
        String img = ((LoginInfo) uploaded.get()).data.img;
        assertNotNull(img);
        assertArrayEquals(bytes, get(Constant.IMG_ROOT_URL + "?image=" + img));

        Answer push = new Answer();
        new PushManager(context).uploadPushInfo(push, id, "push-user", "channel", 3);
        assertEquals(1, push.get().status);
    }

    @Test
    public void passwordResetChecksUserEmailPhoneAndCode() throws IOException {
        register(username, "secret1");
        UserInfoManager manager = new UserInfoManager(context);

        Answer mail = new Answer();
        manager.sendUpdatePwdEmail(mail, username, username + "@mail.com");
        assertEquals(1, mail.get().status);
        Answer wrongMail = new Answer();
        manager.sendUpdatePwdEmail(wrongMail, username, "other@mail.com");
        assertEquals("用户名与邮箱不匹配", wrongMail.get().msg);

        String sms = new String(get(Constant.ROOT_URL + "sms/send?zone=86&phone=13800138000"), StandardCharsets.UTF_8);
        String code = new Gson().fromJson(sms, JsonObject.class).get("code").getAsString();
        Answer wrongCode = new Answer();
        manager.getUpdatePwdAuthCoder(wrongCode, username, "13800138000", code + "1", "SEND_CODE");
        assertEquals(0, wrongCode.get().status);
        Answer checked = new Answer();
        manager.getUpdatePwdAuthCoder(checked, username, "13800138000", code, "SEND_CODE");
        assertEquals(1, checked.get().status);

        Answer reset = new Answer();
        manager.updatePwdByPhone(reset, username, "86", "13800138000", code, UtilMd5.get32MD5("newpass"));
        assertEquals(1, reset.get().status);
        assertEquals(1, login(username, "newpass").status);
        assertEquals(0, login(username, "secret1").status);
    }

    private void upload(String id, int count) {
        String yesterday = UtilTime.getSecondFormat(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        Answer upload = new Answer();
        new StepsManager(context).uploadSteps(upload, id,
                "[{\"time\":\"" + yesterday + "\",\"count\":" + count + ",\"goal\":8000}]", "STEPS_TAG");
        assertEquals(1, upload.get().status);
        assertEquals("STEPS_TAG", upload.tag);
    }

    private RankingParams ranking(int page, String id) {
        Answer rank = new Answer();
        new RankingManager(context).ranking(rank, page, 1, RankingManager.LAST_WEEK_TYPE, id);
        RankingParams ranking = rank.get();
        assertEquals(page, rank.tag);
        return ranking;
    }

    @Test
    public void rankingOrdersUploadedStepsHighestFirstAndPages() {
        String second = register(username, "secret1").data.id;
        String first = register(username + "t", "secret1").data.id;
        upload(second, 8000000);
        upload(first, 9000000);

        RankingParams page0 = ranking(0, second);
        assertEquals(9000000, page0.data.rankList.get(0).steps);
        assertEquals(1, page0.data.rankList.size());
        assertEquals(2, page0.data.ownRank.rank);
        RankingParams page1 = ranking(1, second);
        assertEquals(8000000, page1.data.rankList.get(0).steps);
        assertEquals(2, page1.data.rankList.get(0).rank);
    }

    @Test
    public void acceptedRequestMakesBothFriends() {
        String proposer = register(username, "secret1").data.id;
        String friendName = username + "f";
        String friend = register(friendName, "secret1").data.id;
        FriendManager manager = new FriendManager(context);

        Answer search = new Answer();
        manager.search(search, friendName, "SEARCH");
        assertEquals(friend, ((FriendInfo) search.get()).data.get(0).id);

        Answer request = new Answer();
        manager.request(request, proposer, friend, "REQUEST");
        assertEquals(1, request.get().status);

        Answer list = new Answer();
        manager.getRequestList(list, friend, null);
        FriendsRequestResultInfo requests = list.get();
        assertEquals(username, requests.data.get(0).user.username);

        Answer agreed = new Answer();
        manager.agreed(agreed, requests.data.get(0).id, "agreed");
        FriendListResultInfo friends = agreed.get();
        assertEquals(proposer, friends.data.get(0).id);
        assertEquals(friend, login(username, "secret1").data.friends.get(0).id);
    }

    @Test
    public void firmwareCheckGivesTheNewestImageWhoseMd5Matches() throws IOException {
        FwUdateManager manager = new FwUdateManager(context);
        Answer check = new Answer();
        manager.checkUpdate(check, "YOU", 'B', 1);
        FwUdateInfo.Version version = ((FwUdateInfo) check.get()).data.newVersion;
        assertEquals("YOU_B_2.bin", version.name);

        Answer file = new Answer();
        manager.downloadFile(context, file, version.name, version.md5);
        FileInfo downloaded = file.get();
        assertEquals(version.md5, file.tag);
        assertEquals(version.md5, UtilMd5.getFileMD5(downloaded.filePath));

        Answer newest = new Answer();
        manager.checkUpdate(newest, "YOU", 'B', 3);
        assertNull(((FwUdateInfo) newest.get()).data.newVersion);
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}

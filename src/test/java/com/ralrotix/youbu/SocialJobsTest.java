/*
 * Drives the app's social screens against the server reached through Phone: the weekly ranking
 * with paging and refresh, sharing and inviting, the chat function list, and friend search with
 * request acceptance. Each test starts from a user signed in under a fresh random name. Server
 * data is seeded through direct service calls before a screen opens. Loads run asynchronously, so
 * assertions wait through host.await or host.run, and touch-driven work is flushed with Ui.idle.
 */
package com.ralrotix.youbu;

import static com.ralrotix.youbu.Ui.click;
import static com.ralrotix.youbu.Ui.text;
import static com.ralrotix.youbu.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.RankingParams;
import com.ralrotix.youbu.rong.GroupListActivity;
import com.ralrotix.youbu.rong.RongMainActivity;
import com.ralrotix.youbu.stub.Host;
import com.ralrotix.youbu.stub.Phone;
import com.ralrotix.youbu.stub.Screen;
import com.ralrotix.youbu.stub.YoubuService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.rong.imkit.RongIM;
import m.framework.ui.widget.asyncview.AsyncImageView;

/**
 * The social jobs: ranking, share, invite, the chat hub, search friend, friend requests and groups.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialJobsTest {

    /**
     * Gives the tests await and run, which they use to wait for asynchronous screen and network
     * work.
     */
    @Rule
    public final Host host = new Host();
    private final YoubuApplication app = (YoubuApplication) RuntimeEnvironment.getApplication();
    /**
     * The name is "s" plus the first nine hex characters of a dash-free random UUID, ten
     * characters in all, for example "s3f9a01c2b". Derived names such as name + "r0" and name +
     * "f" stay distinct across runs.
     */
    private final String name = "s" + UUID.randomUUID().toString().replace("-", "").substring(0, 9);
    /**
     * Set in setUp. Its data.id is the own user's id in server calls and ranking checks.
     */
    private LoginInfo me;

    @Before
    public void setUp() {
        Phone.setUp();
        // Signs in after Phone.setUp and keeps the returned LoginInfo for later comparisons.
        me = Phone.signIn(app, name);
    }



    /**
     * Posts one step record for the given user, timed 86400000 ms (24 hours) before now. The
     * "steps" field is a JSON array with one object holding the time in UtilTime's second format
     * and the count.
     */
    private static void upload(String id, int steps) {
        Map<String, String> form = new HashMap<>();
        form.put("id", id);
        form.put("steps", "[{\"time\":\"" + com.ralrotix.base.util.UtilTime.getSecondFormat(
                new Date(System.currentTimeMillis() - 86400000L)) + "\",\"count\":" + steps + "}]");
        // The empty last map sends no file parts, unlike the icon upload, which passes its bytes
        // there.
        Phone.server().service().call("steps/upload", form, Map.of());
    }

    /** The user pulls the list from its start or its end past the refresh point and lets go. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void pull(PullToRefreshListView list, PullToRefreshBase.Mode from) throws ReflectiveOperationException {
        // Precondition: the list must allow pulling from the chosen end, or the simulated release
        // would not match what a user could do.
        assertTrue(list.getMode() == PullToRefreshBase.Mode.BOTH || list.getMode() == from);
        // Private fields of PullToRefreshBase are set so that a single ACTION_UP counts as a
        // release past the refresh point, with no drag gesture to replay.
        Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
        Field dragged = PullToRefreshBase.class.getDeclaredField("mIsBeingDragged");
        Field state = PullToRefreshBase.class.getDeclaredField("mState");
        mode.setAccessible(true);
        dragged.setAccessible(true);
        state.setAccessible(true);
        // The current mode decides which end refreshes: PULL_FROM_END loads more, PULL_FROM_START
        // reloads the first page.
        mode.set(list, from);
        dragged.set(list, true);
        // The enum is looked up through the field's declared type, so its class never has to be
        // named here.
        state.set(list, Enum.valueOf((Class<Enum>) state.getType(), "RELEASE_TO_REFRESH"));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs the main-looper work that the release posted.
        Ui.idle();
    }

    /**
     * 35 other users get counts from 100000000 to 100000034, and the own user gets 100000010. The
     * first page shows r34 at rank 1. Only r11 to r34 (24 users) are higher, so the own rank is
     * 25.
     */
    @Test
    public void rankingShowsTheServersWeekHighestFirstPagesAndLoadsAvatars() throws Exception {
        YoubuService service = Phone.server().service();
        // 35 users are more than one page of 30, so a load-more has rows to fetch.
        for (int i = 0; i < 35; i++) {
            upload(Phone.register(name + "r" + i).data.id, 100000000 + i);
        }
        // The own user ties with r10 at 100000010. The test expects the own row at index 24 (rank
        // 25), ahead of r10.
        upload(me.data.id, 100000010);
        // Uploads the 8x8 PNG as the own avatar. The width check at the end waits for exactly that
        // size.
        service.call("user/updateIcon", Map.of("id", me.data.id), Map.of("icon", png()));
        Map<String, String> form = new HashMap<>();
        form.put("id", me.data.id);
        form.put("page", "0");
        form.put("size", "1000");
        // Page size 1000 counts the whole list, which may hold users from other tests. The
        // response is serialized back to JSON so Gson can read it as RankingParams.
        int total = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(service.call("rank/lastWeek", form, Map.of())), RankingParams.class).data.rankList.size();

        Activity ranking = Screen.open(new Intent(app, RankingActivity.class));
        PullToRefreshListView list = (PullToRefreshListView) ranking.findViewById(R.id.ranking_list);
        ListAdapter rows = ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
        // The first page holds 30 rows.
        host.await(() -> rows.getCount() == 30);
        View first = rows.getView(0, null, list.getRefreshableView());
        assertEquals(name + "r34", text(first, R.id.ranking_name));
        assertEquals("100000034步", text(first, R.id.ranking_km));
        assertEquals("1", text(first, R.id.ranking_ranking));
        // The own-rank field shows 25, as derived above.
        assertEquals("25", text(ranking, R.id.ranking_own));

        // a load-more the server fails is asked for again by the next pull
        Phone.server().setFailing(true);
        // With the server failing, the load-more yields only the failure toast. The next pull
        // after recovery must ask for the same page again.
        pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
        host.await(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        Phone.server().setFailing(false);
        pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
        // The second page adds up to 30 rows, so the count is 60 or the whole list if it is
        // shorter.
        host.await(() -> rows.getCount() == Math.min(total, 60));
        // Ranks continue across pages: index 30 is rank 31.
        assertEquals("31", text(rows.getView(30, null, list.getRefreshableView()), R.id.ranking_ranking));
        // Pulling from the start drops the loaded pages and shows the first 30 again.
        pull(list, PullToRefreshBase.Mode.PULL_FROM_START);
        host.await(() -> rows.getCount() == 30);

        View mine = rows.getView(24, null, list.getRefreshableView());
        assertEquals(name, text(mine, R.id.ranking_name));
        AsyncImageView avatar = (AsyncImageView) mine.findViewById(R.id.ranking_avatar);
        host.await(() -> avatar.getDrawable().getIntrinsicWidth() == 8);
    }

    /**
     * Encodes a blank 8x8 ARGB_8888 bitmap as PNG bytes for the avatar upload.
     */
    private static byte[] png() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Each of the five share targets must end in the success toast. Invites by platform show no
     * toast. The contacts entry starts an smsto intent with a non-empty body.
     */
    @Test
    public void shareToEachPlatformAndInviteByPlatformOrSms() {
        Activity share = Screen.open(new Intent(app, ShareActivity.class));
        for (int id : new int[] {R.id.shared_qq, R.id.shared_sina, R.id.shared_weixin, R.id.shared_friends, R.id.shared_qzone}) {
            // Clearing toasts first means the awaited text can only come from this click.
            ShadowToast.reset();
            click(share, id);
            host.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        Activity invite = Screen.open(new Intent(app, InviteActivity.class));
        ShadowToast.reset();
        for (int id : new int[] {R.id.shared_qq, R.id.shared_sina, R.id.shared_weixin}) {
            click(invite, id);
        }
        // Runs 500 ms so any late toast from the invite clicks would be counted.
        host.run(500);
        assertEquals(0, ShadowToast.shownToastCount());
        click(invite, R.id.shard_contacts);
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals("smsto", sms.getData().getScheme());
        assertTrue(sms.getStringExtra("sms_body").length() > 0);

        // a phone with no messaging app: the invite fails with a message
        shadowOf(app).checkActivities(true);
        click(invite, R.id.shard_contacts);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The hub lists five functions, with the conversation entry first. Two received messages show
     * an unread count of 2 on that row. Joining a group and clicking position 3 opens
     * GroupListActivity listing that group.
     */
    @Test
    public void chatHubListsTheFunctionsWithTheUnreadCountAndShowsGroups() {
        Activity hub = Screen.open(new Intent(app, RongMainActivity.class));
        ListView functions = (ListView) hub.findViewById(android.R.id.list);
        assertEquals(5, functions.getAdapter().getCount());
        assertEquals("会话", functions.getAdapter().getItem(0));
        host.run(500);
        RongIM.getInstance().receive("你好");
        RongIM.getInstance().receive("在吗");
        Ui.idle();
        View conversations = functions.getAdapter().getView(0, null, functions);
        // Two received messages give "2" on the conversation row.
        assertEquals("2", text(conversations, R.id.function_count));

        RongIM.getInstance().joinGroup("跑步群");
        // Position 3 is the fourth function, the one the test expects to open the group list.
        functions.performItemClick(null, 3, 3);
        Activity groups = Screen.next(hub);
        assertEquals(GroupListActivity.class, groups.getClass());
        assertEquals("跑步群", ((ListView) groups.findViewById(R.id.group_list)).getAdapter().getItem(0));
    }

    /**
     * An empty search shows the hint. Searching the friend's name finds exactly one row, and
     * clicking it sends a request and closes the screen. Signed in as the friend, the request list
     * shows the sender, and accepting it puts the own id in the friend's server-side friend list.
     */
    @Test
    public void searchFindsUsersAndARequestOnceAcceptedMakesBothFriends() {
        LoginInfo friend = Phone.register(name + "f");
        Activity search = Screen.open(new Intent(app, SearchFriendActivity.class));
        click(search, R.id.search_search);
        assertEquals("用户名不能 为空", text(search, R.id.search_hint));
        type(search, R.id.search_et, name + "f");
        click(search, R.id.search_search);
        ListView found = (ListView) search.findViewById(R.id.search_list);
        host.await(() -> found.getAdapter().getCount() == 1);
        View row = found.getAdapter().getView(0, null, found);
        assertEquals(name + "f", text(row, R.id.search_lover_name));
        assertEquals("男", text(row, R.id.search_lover_sex));
        found.performItemClick(row, 0, 0);
        host.await(search::isFinishing);
        assertEquals("成功发送请求", ShadowToast.getTextOfLatestToast());

        // Switches the signed-in user to the friend with password "secret1", the password
        // friendsOf logs in with, so the request screen loads requests sent to the friend.
        app.setLoginInfo(friend, "secret1");
        Activity requests = Screen.open(new Intent(app, FriendRequestActivity.class));
        ListView list = (ListView) requests.findViewById(R.id.request_list);
        host.await(() -> list.getAdapter().getCount() == 1);
        View request = list.getAdapter().getView(0, null, list);
        assertEquals(name, text(request, R.id.sweet_lover_name));
        request.findViewById(R.id.sweet_requst_ok).performClick();
        host.await(requests::isFinishing);
        // friendsOf appends "f", so this reads the friend's list, whose first entry must be the
        // own id.
        assertEquals(me.data.id, friendsOf(name).get(0));
    }

    /**
     * Logs in as username + "f" with the 32-character MD5 of "secret1" and returns the friend ids
     * in the order the login answer lists them. Callers pass the base name without the "f".
     */
    private java.util.List<String> friendsOf(String username) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        Map<String, String> form = new HashMap<>();
        form.put("username", username + "f");
        form.put("password", com.ralrotix.base.util.UtilMd5.get32MD5("secret1"));
        LoginInfo info = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(Phone.server().service().call("user/login", form, Map.of())), LoginInfo.class);
        for (com.ralrotix.youbu.bean.User user : info.data.friends) {
            ids.add(user.id);
        }
        return ids;
    }
}

/*
 * Registers a fresh user on the server, then calls PushManager.uploadPushInfo with that id and the
 * push fields. The test waits for the callback and expects status 1 from the server.
 */
package com.ralrotix.youbu.datacenter;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.youbu.stub.Host;
import com.ralrotix.youbu.stub.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/**
 * Push info (job 38): PushManager posts the push ids through DataCenter and HttpManager to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pushInfoReachesTheServer() {
        // The name is "p" plus ten hex characters of a random UUID, so each run registers a new
        // user.
        String id = Phone.register("p" + UUID.randomUUID().toString().replace("-", "").substring(0, 10)).data.id;
        // A one-element array lets the lambda store the answer, since it can only capture
        // effectively final locals.
        ResultInfo[] answer = new ResultInfo[1];
        new PushManager(context).uploadPushInfo((info, tag) -> answer[0] = info, id, "push-user", "channel", 3);
        Host.idleUntil(() -> answer[0] != null);
        assertEquals(1, answer[0].status);
    }
}

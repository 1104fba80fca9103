/*
 * Singleton that turns each incoming chat message into a broadcast of the total unread count for
 * the chat main screen. init must run before getInstance, and setOtherListener registers the
 * instance with RongIM.
 */
package com.ralrotix.youbu.rong;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongIM;

/**
 * 聊天事件：每收到一条消息，广播未读数（extra "rongCloud"）给聊天主界面
 */
public class RongCloudEvent implements RongIM.OnReceiveMessageListener {

    private static RongCloudEvent rongCloudEvent;
    private final Context context;

    public static void init(Context context) {
        rongCloudEvent = new RongCloudEvent(context.getApplicationContext());
    }

    public static RongCloudEvent getInstance() {
        return rongCloudEvent;
    }

    private RongCloudEvent(Context context) {
        this.context = context;
    }

    /**
     * Listens for messages once connected.
     */
    public void setOtherListener() {
        RongIM.getInstance().setReceiveMessageListener(this);
    }

    @Override
    public void onReceived(Object message, int left) {
        Intent intent = new Intent(RongMainActivity.ACTION_DMEO_RECEIVE_MESSAGE);
        // Sends the overall unread count taken from RongIM, not a count for this one message.
        intent.putExtra("rongCloud", RongIM.getInstance().getTotalUnreadCount());
        context.sendBroadcast(intent);
    }
}

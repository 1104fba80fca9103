package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the RongCloud IM kit (a chat SDK and its cloud, not served): a plain local stand-in
 * that lets the app's chat code run. connect accepts any non-empty token; messages arrive only
 * through receive(), which counts them as unread and tells the receive listener. Callbacks come
 * on the main thread, as the SDK's do. Its chat screens are one plain screen, RongScreen, naming
 * what was opened.
 */
public class RongIM {

    private static RongIM instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> groups = new ArrayList<String>();
    private OnReceiveMessageListener receiveMessageListener;
    private boolean connected;
    private int unreadCount;

    public interface OnReceiveMessageListener {
        void onReceived(Object message, int left);
    }

    public static void init(Context context) {
        instance = new RongIM();
    }

    public static RongIM getInstance() {
        return instance;
    }

    /** The stand-in's messages are plain texts: a registered type is taken and not used. */
    public static void registerMessageType(Class<?> type) throws AnnotationNotFoundException {
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        instance.handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
                } else {
                    instance.connected = true;
                    callback.onSuccess(token);
                }
            }
        });
    }

    public void setReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /**
     * A message from the chat cloud, while connected.
     */
    public void receive(Object message) {
        if (!connected) {
            return;
        }
        unreadCount++;
        if (receiveMessageListener != null) {
            receiveMessageListener.onReceived(message, 0);
        }
    }

    /** The groups the user is in on the chat cloud. */
    public List<String> getGroups() {
        return new ArrayList<String>(groups);
    }

    /** The user joins a group on the chat cloud. */
    public void joinGroup(String name) {
        groups.add(name);
    }

    public int getTotalUnreadCount() {
        return unreadCount;
    }

    /**
     * Opens the conversation list; the stand-in's list shows only the unread count.
     */
    public void startConversationList(Context context) {
        open(context, "会话列表", unreadCount == 0 ? "暂无会话" : "未读消息：" + unreadCount);
    }

    public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
        open(context, "客服：" + title, "客服号：" + customerServiceId);
    }

    private void open(Context context, String title, String text) {
        Intent intent = new Intent(context, RongScreen.class);
        intent.putExtra(RongScreen.EXTRA_TITLE, title);
        intent.putExtra(RongScreen.EXTRA_TEXT, text);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

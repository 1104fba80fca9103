/*
 * Sets up the RongCloud IM SDK and its app context, connects with a login token, and records the
 * current user and friend list in DemoContext. It is a lazily created singleton. initRong must run
 * before connect, because the success callback reads DemoContext's shared preferences and
 * RongCloudEvent's instance. setCurrent and setFriends do nothing while DemoContext.getInstance()
 * returns null.
 */
package com.ralrotix.youbu.rong;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralrotix.youbu.bean.DefaultExceptionHandler;

import io.rong.imkit.RongIM;
import io.rong.imkit.demo.message.GroupInvitationNotification;
import io.rong.imkit.demo.model.User;
import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

public class Init implements Handler.Callback{

    private static Init init;

    /**
     * The instance is created on the first call, and the same one is returned afterwards.
     */
    public static Init getInstance() {
        if (init == null){
            init = new Init();
        }
        return  init;
    }

    private Init(){};

    public  void initRong(Context context){
        //初始化融云sdk
        RongIM.init(context);
        RongCloudEvent.init(context);//自定义事件监听

        // DemoContext is initialised here, and connect, setCurrent and setFriends depend on it.
        DemoContext.init(context);
        try {
            RongIM.registerMessageType(GroupInvitationNotification.class);//需要自己处理的Info
        } catch (AnnotationNotFoundException e) {
            e.printStackTrace();
        }

        // This runs after the SDK setup and replaces the process-wide handler for uncaught
        // exceptions with one bound to the given context.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(context));
    }

    public void connect(final Context context, final String token) {
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String userId) {
                    Log.d("Init", "--------- onSuccess userId----------:" + userId);
                    // A Handler built this way uses the callback thread's Looper, so that thread
                    // must have one; the message is delivered to handleMessage.
                    new Handler(Init.this).obtainMessage(HANDLER_LOGIN_SUCCESS).sendToTarget();
                    //融云事件监听设置
                    RongCloudEvent.getInstance().setOtherListener();

                    // The token is stored only after a successful connect. commit writes
                    // synchronously, so the log line below reads back the value just saved.
                    SharedPreferences.Editor editor = DemoContext.getInstance().getSharedPreferences().edit();
                    editor.putString("LOGIN_TOKEN", token);
                    editor.commit();
                    Log.d("Init", "token:" + DemoContext.getInstance().getSharedPreferences().getString("LOGIN_TOKEN", null));
                }
                @Override
                public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
                    Log.d("Init", "---------onError ----------:" + errorCode);
                    // A failure posts HANDLER_LOGIN_FAIL and stores no token.
                    new Handler(Init.this).obtainMessage(HANDLER_LOGIN_FAIL).sendToTarget();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the connection are printed and swallowed, so the
            // caller receives no signal.
            e.printStackTrace();
        }
    }

    private static final int HANDLER_LOGIN_SUCCESS = 1;
    private static final int HANDLER_LOGIN_FAIL = 2;
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    //建议 跳转之后调用
    public void setCurrent(String token,String userId,String portrait,String username){
        // Builds a User from the four values and makes it DemoContext's current user.
        if(DemoContext.getInstance()!=null){
            User user = new User();
            user.setToken(token);
            user.setUserId(userId);
            user.setUsername(username);
            user.setPortrait(portrait);
            DemoContext.getInstance().setCurrentUser(user);
        }
    }

    public void setFriends(ArrayList<RongIMClient.UserInfo> friends){
        if(DemoContext.getInstance()!=null){
            DemoContext.getInstance().setFriends(friends);
        }
    }

    private static String tonken;

    public static String getTonken() {
        return tonken;
    }
}

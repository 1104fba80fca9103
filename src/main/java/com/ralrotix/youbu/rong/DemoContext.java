/*
 * Process-wide holder for chat state. init builds the single instance from the application context
 * and getInstance returns it, so init must run first or getInstance gives null. The instance owns
 * the "rong" preferences file and keeps the current user and friend list as callers set them.
 */
package com.ralrotix.youbu.rong;

import android.content.Context;
import android.content.SharedPreferences;

import io.rong.imkit.demo.model.User;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

/**
 * 聊天的上下文：当前用户、好友与聊天的设置
 */
public class DemoContext {

    private static DemoContext demoContext;

    private final SharedPreferences sharedPreferences;
    private User currentUser;
    private ArrayList<RongIMClient.UserInfo> friends = new ArrayList<RongIMClient.UserInfo>();

    public static void init(Context context) {
        demoContext = new DemoContext(context.getApplicationContext());
    }

    public static DemoContext getInstance() {
        return demoContext;
    }

    private DemoContext(Context context) {
        sharedPreferences = context.getSharedPreferences("rong", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * here.
     */
    public void setFriends(ArrayList<RongIMClient.UserInfo> friends) {
        this.friends = friends;
    }
}

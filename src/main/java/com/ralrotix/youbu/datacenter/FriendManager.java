/*
 * Builds the parameter map for each friend call and hands it to the inherited requestJson,
 * together with the URL from Constant, the class the reply is read as and the caller's tag. All
 * four calls take their listener first and go through the same base-class request path, and none
 * of them keeps state between calls.
 */
package com.ralrotix.youbu.datacenter;

import android.content.Context;

import com.ralrotix.base.net.LxManagerBase;
import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.FriendInfo;
import com.ralrotix.youbu.bean.FriendListResultInfo;
import com.ralrotix.youbu.bean.FriendsRequestResultInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友业务：搜索、请求、请求列表与同意
 */
public class FriendManager extends LxManagerBase {

    public FriendManager(Context context) {
        super(context);
    }

    /**
     * Looks up a user by username; the reply is read as FriendInfo.
     */
    public void search(final OnInfoRequestListener listener, String username, Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        requestJson(listener, Constant.SEARCH_FRIEND_URL, params, FriendInfo.class, tag);
    }

    /**
     * id is the requesting user and friend is the user being asked; the reply is a plain
     * ResultInfo.
     */
    public void request(final OnInfoRequestListener listener, String id, String friendId, Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("friend", friendId);
        requestJson(listener, Constant.FRIEND_REQUEST_URL, params, ResultInfo.class, tag);
    }

    /**
     * Lists the requests waiting for the user with this id, read as FriendsRequestResultInfo.
     */
    public void getRequestList(final OnInfoRequestListener listener, String id, Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        requestJson(listener, Constant.FRIEND_REQUEST_LIST_URL, params,
                FriendsRequestResultInfo.class, tag);
    }

    /**
     * The answer holds the accepting user's friends after the request.
     */
    public void agreed(final OnInfoRequestListener listener, String requestId, Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("requestId", requestId);
        requestJson(listener, Constant.AGREE_FRIEND_URL, params, FriendListResultInfo.class, tag);
    }
}

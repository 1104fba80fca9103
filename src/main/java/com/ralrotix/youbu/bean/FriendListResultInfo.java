/*
 * Reply carrying the inherited status and msg, with the friends as a User list.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.net.ResultInfo;

import java.util.List;

/**
 * 好友列表
 */
public class FriendListResultInfo extends ResultInfo {
    private static final long serialVersionUID = 1L;
    public List<User> data;
}

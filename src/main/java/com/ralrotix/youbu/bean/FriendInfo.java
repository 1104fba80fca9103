/*
 * Search reply: the inherited status and msg, plus the matched users in data.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.net.ResultInfo;

import java.util.List;

/**
 * 搜索到的用户
 */
public class FriendInfo extends ResultInfo {
    private static final long serialVersionUID = 1L;
    public List<User> data;
}

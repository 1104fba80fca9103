/*
 * Adds nothing to ResultInfo; the outcome is read from the inherited status and msg.
 */
package com.ralrotix.youbu.bean;

import com.ralrotix.base.net.ResultInfo;

/**
 * 用户名检查的结果：status 1 可用，其它为不可用，msg 说明原因
 */
public class ChackUserNameInfo extends ResultInfo {
    private static final long serialVersionUID = 1L;
}

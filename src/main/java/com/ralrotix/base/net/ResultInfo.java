/*
 * Serializable result record delivered through OnInfoRequestListener; DataListener sets status to
 * one of the constants below, with msg as the message, for timeouts, errors and failed parses.
 */
package com.ralrotix.base.net;

import java.io.Serializable;

public class ResultInfo implements Serializable{

	private static final long serialVersionUID = 4986117560684360069L;
	
	public static final int STATUS_SUCCEED = 1;
	public static final int STATUS_TIMEOUT = -1; // 超时
	public static final int STATUS_ERROR = -2;
	
	public int status;
	public long tag = 0;
	public String result = null; // 返回的数据
	public String msg = null; // json数据中返回的提示信息
	public String ERROR = null; // 连接失败等错误信息
}

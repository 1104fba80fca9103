/*
 * Serializable pair of tag and message text, with a fixed EXTRA_NAME key constant.
 */
package com.ralrotix.youbu.bean;

import java.io.Serializable;

public class Msg implements Serializable {
	private static final long serialVersionUID = -6977781812887308262L;
	public static final String EXTRA_NAME = "MSG_EXTRA_NAME";
	public String tag;
	public String msg;
}

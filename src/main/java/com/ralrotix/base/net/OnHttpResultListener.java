/*
 * Receives HttpManager outcomes; id is the listener's own hashCode, and the stream overload comes
 * from getInputStream.
 */
package com.ralrotix.base.net;

import java.io.InputStream;

public interface OnHttpResultListener {

	/**
	 * 	请求成功的回调函数
	 */
	public void onHttpSucceed(int id, String result);
	
	/**
	 * 	请求成功的回调函数
	 */
	public void onHttpSucceed(int id, InputStream result);
	
	/**
	 * 	请求超时的回调函数
	 */
	public void onHttpTimeOut(int id);
	
	/**
	 * 	请求失败的回调函数
	 */
	public void onHttpError(int id, String error);
}

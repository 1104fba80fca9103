/*
 * Callbacks a data source uses to report a request's JSON text, saved file path, timeout or
 * failure, keyed by requestId.
 */
package com.ralrotix.base.net;

public interface OnDataReturnListener {

	public void onDataJsonResult(int requestId, String result);
	
	public void onDataFileResult(int requestId, String filePath);
	
	/**
	 * 	请求超时的回调函数
	 */
	public void onDataTimeOut(int requestId);
	
	/**
	 * 请求失败
	 * @param requestId
	 */
	public void onDataError(int requestId, String error);
}

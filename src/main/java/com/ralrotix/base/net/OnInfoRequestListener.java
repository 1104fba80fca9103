package com.ralrotix.base.net;

/**
 * Receives success, timeout and error alike, so check info.status first. tag is null when the
 * request was made without one.
 */
public interface OnInfoRequestListener {

	/**
	 * 请求结果的回调
	 * @param info 返回的详细信息
	 * @param tag 请求时传入的标识
	 */
	public void onInfoRequest(ResultInfo info, Object tag);
}

/*
 * Base class for request managers that forwards JSON posts, file downloads and file uploads to
 * DataCenter. Each method wraps the caller's OnInfoRequestListener in a DataListener that holds
 * the target class and an optional tag. The DataListener turns the raw callbacks into a ResultInfo
 * or FileInfo and passes it to onInfoRequest with the tag. The overloads without a tag deliver
 * null.
 */
package com.ralrotix.base.net;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.util.Map;

public class LxManagerBase {
	
	protected Context context =null;
	public LxManagerBase(Context context){
		this.context = context;
	}
	
	/**
	 * json数据请求
	 * @param listener
	 * @param url
	 * @param params HttpPost参数
	 * @param cls
	 */
	protected void requestJson(OnInfoRequestListener listener, String url,Map<String, String> params, Class<? extends ResultInfo> cls){
		// DataCenter is fetched again for the stored context on every request.
		DataCenter dataCenter = DataCenter.shared(this.context);
		dataCenter.postJson(new DataListener(listener, cls), url, params);
	}
	
	protected void requestJson(OnInfoRequestListener listener, String url,Map<String, String> params, Class<? extends ResultInfo> cls, Object tag){
		DataCenter dataCenter = DataCenter.shared(this.context);
		dataCenter.postJson(new DataListener(listener, cls, tag), url, params);
	}
	
	/**
	 * 文件请求
	 * @param listener
	 * @param url
	 * @param savePath
	 * @param cls
	 */
	protected void requestFile(OnInfoRequestListener listener, String url, String savePath, Class<? extends FileInfo> cls){
		// cls is kept by the DataListener, but file results are always parsed into FileInfo,
		// whatever cls is.
		DataCenter dataCenter = DataCenter.shared(this.context);
		dataCenter.getFile(new DataListener(listener, cls), url, savePath);
	}
	
	protected void requestFile(OnInfoRequestListener listener, String url, String savePath, Class<? extends FileInfo> cls, Object tag){
		DataCenter dataCenter = DataCenter.shared(this.context);
		dataCenter.getFile(new DataListener(listener, cls, tag), url, savePath);
	}
	
	protected void uploadFile(OnInfoRequestListener listener,
			String url, Map<String, String> params, String path,
			String fileName, Class<? extends ResultInfo> cls) {
		DataCenter dataCenter = DataCenter.shared(this.context);
		dataCenter.startUpload(new DataListener(listener, cls), url, params, path, fileName);
	}
	
	protected void uploadFile(OnInfoRequestListener listener,
			String url, Map<String, String> params, String path,
			String fileName, Class<? extends ResultInfo> cls, Object tag) {
		DataCenter dataCenter = DataCenter.shared(this.context);
		dataCenter.startUpload(new DataListener(listener, cls, tag), url, params, path, fileName);
	}
	
	/**
	 * Ignores requestId, so results are matched to callers only by this listener object and its
	 * tag.
	 */
	private class DataListener implements OnDataReturnListener{
		
		private OnInfoRequestListener listener = null;
		private Class<? extends ResultInfo> cls;
		private Object tag;
		
		
		private DataListener(OnInfoRequestListener listener, Class<? extends ResultInfo> cls){
			this.listener = listener;
			this.cls = cls;
		}
		
		private DataListener(OnInfoRequestListener listener, Class<? extends ResultInfo> cls, Object tag){
			this.listener = listener;
			this.cls = cls;
			this.tag = tag;
		}
		
		@Override
		public void onDataJsonResult(int requestId, String result) {

			// Text before the first '{' is dropped: "ok{\"status\":1}" is parsed as {"status":1}.
			// Dates must look like yyyy-MM-dd HH:mm:ss.
			if(result.contains("{")){
				String data = result.substring(result.indexOf("{"));
				try {
					ResultInfo info = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(data.trim(), cls);
					listener.onInfoRequest(info, tag);
				} catch (Exception e) {
					ResultInfo info = new ResultInfo();
					info.status = ResultInfo.STATUS_ERROR;
					info.msg = "数据解析失败";
					listener.onInfoRequest(info, tag);
					e.printStackTrace();
				}
			}else{
				ResultInfo info = new ResultInfo();
				info.status = ResultInfo.STATUS_ERROR;
				info.msg = "数据解析失败";
				listener.onInfoRequest(info, tag);
			}
			
		}

		@Override
		public void onDataFileResult(int requestId, String filePath) {
			// Gson fills the FileInfo member named filePath from a one-field JSON object, and
			// status is then set to succeed.
			String result = "{\"filePath\":\""+filePath+"\"}";
			FileInfo info = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(result, FileInfo.class);
			info.status = ResultInfo.STATUS_SUCCEED;
			listener.onInfoRequest(info, tag);
		}
		
		@Override
		public void onDataTimeOut(int requestId) {
			// Timeouts get their own status so callers can tell them apart from other errors.
			ResultInfo info = new ResultInfo();
			info.status = ResultInfo.STATUS_TIMEOUT;
			info.msg = "连接超时";
			listener.onInfoRequest(info, tag);
		}

		@Override
		public void onDataError(int requestId, String error) {
			ResultInfo info = new ResultInfo();
			info.status = ResultInfo.STATUS_ERROR;
			// msg holds the error text exactly as the data source gave it, which may be empty.
			info.msg = error;
			listener.onInfoRequest(info, tag);
		}
		
	}
}

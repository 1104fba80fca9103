/*
 * Sends form POSTs, GETs, stream downloads and multipart file uploads through Apache HttpClient,
 * returning each result and also reporting it to an OnHttpResultListener. post and get read the
 * body through parseResponse, which reports an error for any non-200 status, and they notify
 * success only on status 200. post, get and getInputStream share the client set up in the
 * constructor, and stop shuts down its connection manager. Each callback passes the listener's own
 * hashCode as its id, so the id names the listener, not the request.
 */
package com.ralrotix.base.net;

import android.text.TextUtils;

import com.ralrotix.base.util.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpManager {

	private static final String TAG = "HttpManagger";
	
	private HttpClient client = null;
	/**
	 * Both timeouts are in milliseconds (10 s); a read that times out reaches the request methods
	 * as an IOException.
	 */
	private final int connectionTimeOut = 10000;
	private final int socketTimeOut = 10000;
	private OnHttpResultListener resultListener = null;
	/**
	 * Used to reinterpret POST parameter values and as the multipart charset in postFile.
	 */
	private final String CHAR_SET = "ISO-8859-1";
	
	/**
	 *	构造函数
	 */
	public HttpManager(OnHttpResultListener httpResultListener) {
		client = HttpClientHelper.getHttpClient();
		// The timeouts are set on the client's own parameters, so they apply to every later
		// request made with it.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectionTimeOut);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeOut);
		this.resultListener = httpResultListener; 
	}
	
	/**
	 * 	发送post请求
	 * @param url 地址
	 * @param params 参数
	 * @return 返回解析后的字符串数据
	 */
	public String post(String url, Map<String, String> params) {
		String result = "";
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		StringBuilder builder = new StringBuilder();
		String key = "";
		String value = "";
		// A null map sends an empty form body.
		if(params != null){
			Set<String> set = params.keySet();
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				key = it.next();
				value = params.get(key);
				if (!TextUtils.isEmpty(value)) {
					try {
						// Reads the value's bytes in the platform default charset as ISO-8859-1
						// characters; null and empty values skip this and are added as they are.
						value = new String(value.getBytes(), CHAR_SET);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				paramsList.add(new BasicNameValuePair(key, value));
				// The builder only feeds the log line below and has no effect on the request.
				builder.append(key + "=" + value + " ");
			}
		}
		DebugLog.logWarningOut(TAG, url+"--"+builder.toString().trim());
		try {
			HttpPost post = new HttpPost(url);
			// This constructor encodes the form as ISO-8859-1.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramsList);
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			result = parseResponse(response);
			// On a non-200 status parseResponse has already reported an error and returned "", so
			// the caller gets "" with no success callback.
			if (response.getStatusLine().getStatusCode() == 200) {
				succeed(result);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			timeout();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			timeout();
		} catch (IOException e) {
			e.printStackTrace();
			timeout();
		} catch (Exception e) {
			e.printStackTrace();
			timeout();
		}
		return result;
	}
	
	/**
	 * 	发送get请求
	 * @param url 地址
	 * @return 服务器返回的数据
	 */
	public String get(String url) {
		String result = "";
		try {
			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			result = parseResponse(response);
			if (response.getStatusLine().getStatusCode() == 200) {
				succeed(result);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			error("请求失败");
		} catch (IOException e) {
			e.printStackTrace();
			error("请求失败");
		}
		return result;
	}

    /**
     * 将Get请求返回的结果转化为输入流
     * @param uri
     * @return
     */
	public InputStream getInputStream(String uri) {
		InputStream result = null;
		try {
			HttpResponse response = client.execute(new HttpGet(uri));
			if(response.getStatusLine().getStatusCode() == 200){
				// BufferedHttpEntity buffers the body when it is not already repeatable, so the
				// stream can still be read after the response is done.
				result = new BufferedHttpEntity(response.getEntity()).getContent();
				// The listener gets the same stream object that is returned, so both share one
				// read position.
				succeed(result);
			}else {
				error("请求失败");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			error("请求失败");
		} catch (IOException e) {
			e.printStackTrace();
			error("请求失败");
		}catch(Exception e){
			e.printStackTrace();
			// Any other exception reports an error with an empty message; the method returns null
			// on every failure path.
			error("");
		}
		return result;
	}
	
	/**
	 * 解析返回的数据，如果是操作成功，返回200，并且解析数据 
	 * @param response
	 * @return
	 */
	private String parseResponse(HttpResponse response) {
		StringBuffer result = new StringBuffer();
		// 请求成功
		if (response.getStatusLine().getStatusCode() == 200) {
			String line = "";
			BufferedReader reader = null;
			try {
				// No charset is given, so the platform default decodes the body; readLine drops
				// line breaks, so "a\nb" becomes "ab".
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
			} catch (IOException e) {
				error("请求失败");
				e.printStackTrace();
			}
		} else {
			// Consuming the body of a non-200 response releases its connection; the method then
			// returns "".
			EntityUtils.consumeQuietly(response.getEntity());
			error("请求失败");
		}
		return result.toString().trim();
	}
	
	/**
	 *	停止请求 
	 */
	public void stop(){
		client.getConnectionManager().shutdown();
	}
	
	/**
	 * 请求成功的回调函数
	 */
	private void succeed(InputStream result){
		if(resultListener != null){
			// Unlike the String overload, this does not log the result.
			resultListener.onHttpSucceed(resultListener.hashCode(), result);
		}
	}
	
	/**
	 * 请求成功的回调函数
	 */
	private void succeed(String result){
		DebugLog.logWarningOut(TAG, "http  result  "+result);
		if(resultListener != null){
			resultListener.onHttpSucceed(resultListener.hashCode(), result);
		}
	}
	
	/**
	 * 请求失败的回调函数
	 */
	private void error(String error){
		DebugLog.logWarningOut(TAG, "http  result  "+error);
		if(resultListener != null){
			resultListener.onHttpError(resultListener.hashCode(), error);
		}
	}
	
	/**
	 * 请求超时的回调函数
	 */
	public void timeout(){
		// Public, and called by post for every failure it catches.
		if(resultListener != null){
			resultListener.onHttpTimeOut(resultListener.hashCode());
		}
	}
	
	
	/**
	 * 让服务器端进行文件提交
	 * @param RequestURL 服务器地址
	 * @param uploadFile 上传的文件
	 * @return 服务器返回的内容，非200时为0，出错时为400
	 */
	public String postFile(String RequestURL, Map<String, String> params, File uploadFile, String fileName) {
		// Stays "0" when the status is not 200, and succeed("0") is still called in that case.
		String result = "0";
		DebugLog.logWarningOut(TAG,  "http:"+RequestURL);
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// Turns off Nagle's algorithm so small packets are sent without delay.
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		// Uses its own client with 30-second timeouts instead of the one from the constructor, and
		// shuts it down when done.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(RequestURL);
		MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
		mpEntity.setCharset(Charset.forName(CHAR_SET));
		try {
			// A missing file reports an error and returns "400" with no request sent; the finally
			// block still shuts down the client.
			if (!uploadFile.exists()) {
				error("提交失败");
				DebugLog.logError(uploadFile.getName() + " 不存在");
				return "400";
			}
			// A null params map or a null value throws here, and the catch below turns that into
			// "400".
			Set<Entry<String, String>> set = params.entrySet();
			for (Iterator<Entry<String, String>> it = set.iterator(); it.hasNext();) {
				Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = new String(entry.getValue().getBytes(), CHAR_SET);
				DebugLog.logWarningOut(TAG, "Http:KEY:" + key + ",Value:" + value);
				mpEntity.addTextBody(key, value);
			}
			FileBody fileBody = new FileBody(uploadFile);
			// fileName is used as the form field name of the file part; the file name sent comes
			// from the File itself.
			mpEntity.addPart(fileName, fileBody);
			httppost.setEntity(mpEntity.build());// 文件通过FileBody加进去
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
				System.out.println("result:" + result);
			}
		} catch (Exception e) {
			DebugLog.logError(uploadFile.getName() + " 提交错误");
			error("提交失败");
			return "400";
		} finally {
			// Runs on every exit, including both early "400" returns.
			httpclient.getConnectionManager().shutdown();
		}
		// Reached on 200 and non-200 alike, so success is reported whenever no exception was
		// thrown.
		succeed(result);
		return result;
	}
	
}

package com.ralrotix.base.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * One HttpClient shared by every HttpManager; its pool serves DataCenter's threads at once.
 */
public class HttpClientHelper {

	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();
			connectionManager.setMaxTotal(10);
			connectionManager.setDefaultMaxPerRoute(10);
			httpClient = new DefaultHttpClient(connectionManager);
		}
		return httpClient;
	}
}

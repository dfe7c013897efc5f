package com.prilalix.xqd.common.download;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/**
 * Makes the HTTP client that the downloads use (30 s to connect and for each read); each caller
 * shuts its own client down.
 */
public class HttpClientFactory {

	public static HttpClient create(Context context) {
		return HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(30000)
				.setSocketTimeout(30000).build()).build();
	}

	public HttpClient createClient(Context context) {
		return create(context);
	}
}

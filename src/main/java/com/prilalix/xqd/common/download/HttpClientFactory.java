package com.prilalix.xqd.common.download;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Makes the HTTP client that the downloads use; each download shuts its own client down.
 */
public class HttpClientFactory {

	public static HttpClient create(Context context) {
		return HttpClients.createSystem();
	}

	public HttpClient createClient(Context context) {
		return create(context);
	}
}

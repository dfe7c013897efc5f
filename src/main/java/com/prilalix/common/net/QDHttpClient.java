package com.prilalix.common.net;

import android.content.Context;

import com.android.volley.Response;
import com.prilalix.common.util.Constants;

/**
 * Posts a request through VolleyNetwork to Constants.apiUrl, reached over the protocol given
 * ("https" or "http").
 */
public class QDHttpClient {
	private final VolleyNetwork network;
	private String protocol = "https";

	private QDHttpClient(VolleyNetwork network) {
		this.network = network;
	}

	public static QDHttpClient getInstance(Context context, String tag) {
		return new QDHttpClient(VolleyNetwork.getInstance(context, tag));
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setTimeout(int ms) {
		network.setTimeoutMs(ms);
	}

	public void sendRequest(String request, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		String url = Constants.apiUrl;
		network.setBaseUrl(protocol + url.substring(url.indexOf("://")));
		network.sendRequest(request, listener, errorListener);
	}
}

package com.prilalix.common.net;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The POST that VolleyNetwork sends: the request text goes as the form field "req", the way
 * CacheManager.requestCacheData posts it through HttpFormClient.
 */
class VolleyStringRequest extends StringRequest {
	private final String requestText;

	VolleyStringRequest(VolleyNetwork network, int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, String requestText) {
		super(method, url, listener, errorListener);
		this.requestText = requestText;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("req", requestText);
		return params;
	}
}

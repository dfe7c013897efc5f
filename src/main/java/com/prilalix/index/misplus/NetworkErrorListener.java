/*
 * Volley error listener that closes the progress dialog and shows "网络请求失败" for any failure,
 * without looking at the error.
 */
package com.prilalix.index.misplus;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class NetworkErrorListener implements Response.ErrorListener {
	final MISPlusConAndSwipeActivity activity;
	
	NetworkErrorListener(MISPlusConAndSwipeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showMessage("网络请求失败");
	}
}

/*
 * Volley error callback for failures the user should see: it closes the progress dialog first,
 * then shows a network-failure message through the activity.
 */
package com.prilalix.index.mispro;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class NetworkErrorListener implements Response.ErrorListener {

	final MISProSwipeCardActivity activity;

	NetworkErrorListener(MISProSwipeCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		
		activity.showMessage("网络请求失败");
	}
}

/*
 * Volley error handler that closes the progress dialog and shows the same generic network-failure
 * toast; the error details are discarded.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class SwipeGetSnKeyErrorListener implements Response.ErrorListener {

	final SwipeGetSnActivity activity;

	SwipeGetSnKeyErrorListener(SwipeGetSnActivity owner) {
		this.activity = owner;
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		DialogUtils.dismissProgress();
		activity.showToast("网络请求失败");
	}
}

/*
 * Volley error handler that ignores the failure: no progress dialog is closed and nothing is shown
 * to the user.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SwipeGetSnSilentErrorListener implements Response.ErrorListener {

	final SwipeGetSnActivity activity;

	SwipeGetSnSilentErrorListener(SwipeGetSnActivity owner) {
		this.activity = owner;
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
	}
}

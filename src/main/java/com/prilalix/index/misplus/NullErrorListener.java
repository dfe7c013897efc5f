/*
 * Volley error listener whose handler does nothing, so a failure is neither reported nor logged.
 */
package com.prilalix.index.misplus;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class NullErrorListener implements Response.ErrorListener {
	final MISPlusConAndSwipeActivity activity;
	
	NullErrorListener(MISPlusConAndSwipeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {			
	}
}

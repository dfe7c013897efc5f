/*
 * Volley error listener whose handler does nothing, so a failed request causes no message, dialog
 * change or log entry.
 */
package com.prilalix.index.misplus;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class BlankErrorListener implements Response.ErrorListener {
	final MISPlusConAndSwipeActivity activity;
	
	BlankErrorListener(MISPlusConAndSwipeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {			
	}
}

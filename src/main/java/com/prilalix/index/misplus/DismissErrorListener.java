/*
 * Volley error listener that logs the failure and closes the progress dialog through DialogUtils.
 * It shows the user no error message, so the screen goes quiet.
 */
package com.prilalix.index.misplus;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

class DismissErrorListener implements Response.ErrorListener {
	final MISPlusConAndSwipeActivity activity;
	
	DismissErrorListener(MISPlusConAndSwipeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		CommonUtils.logMessage("onErrorResponse");
		DialogUtils.dismissProgress();
	}
}

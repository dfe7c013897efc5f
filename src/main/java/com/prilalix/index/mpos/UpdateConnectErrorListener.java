/*
 * Volley error listener for the update screen; it logs the failure and shows the "poor network"
 * toast but does not close a progress dialog.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.CommonUtils;

class UpdateConnectErrorListener implements Response.ErrorListener {
	
	MposUpdateConnectActivity activity;

	UpdateConnectErrorListener(MposUpdateConnectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		CommonUtils.logMessage("onRequestError");
		activity.showToast("网络不给力");
	}

}

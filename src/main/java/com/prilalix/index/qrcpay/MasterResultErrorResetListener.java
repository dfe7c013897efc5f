/*
 * Failure path of a QRCMasterPayResultActivity request. It closes the progress dialog, clears the
 * activity's loading flag and asks it to show its network error.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class MasterResultErrorResetListener implements Response.ErrorListener {

	final QRCMasterPayResultActivity activity;

	MasterResultErrorResetListener(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		DialogUtils.dismissProgress();
		activity.loading = false;
		activity.showNetworkError();
	}
}

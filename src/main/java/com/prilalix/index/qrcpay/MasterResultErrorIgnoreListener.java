package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error callback for a QRCMasterPayResultActivity request that does nothing: no dialog is closed
 * and no field changes.
 */
class MasterResultErrorIgnoreListener implements Response.ErrorListener {

	final QRCMasterPayResultActivity activity;

	MasterResultErrorIgnoreListener(QRCMasterPayResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
	}
}

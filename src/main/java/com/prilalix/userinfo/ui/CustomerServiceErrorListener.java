/*
 * Volley error callback for CustomerServiceActivity requests: it closes the shared progress dialog
 * and shows a fixed message without looking at the error.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class CustomerServiceErrorListener implements Response.ErrorListener {
	
	final CustomerServiceActivity activity;
	
	CustomerServiceErrorListener(CustomerServiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showMessage("\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25");
	}
}

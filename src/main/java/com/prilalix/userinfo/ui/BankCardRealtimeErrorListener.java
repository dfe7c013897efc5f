/*
 * Volley error callback for the real-time-arrival check: it closes the progress dialog, then shows
 * a fixed network-failure message on the add-card activity.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class BankCardRealtimeErrorListener implements Response.ErrorListener {

	final AddBankCardActivity activity;

	BankCardRealtimeErrorListener(AddBankCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showMessage("网络请求失败");
	}

}

/*
 * Handles a failed conversion-check request from verifyAccount: it dismisses the progress dialog
 * and shows a network-failure toast, leaving the user on the transfer screen to retry.
 */
package com.prilalix.userinfo.login.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class AccountTransferErrorListener implements Response.ErrorListener {

	final AccountTransferActivity activity;

	AccountTransferErrorListener(AccountTransferActivity ata) {
		this.activity = ata;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();

		this.activity.showToast("网络请求失败");
	}
}

/*
 * Volley error callback for a bank list request: it closes the progress dialog shown through
 * DialogUtils, then shows a fixed network-failure message and ignores the error's details.
 */
package com.prilalix.index.helppay;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class BankListErrorListener implements Response.ErrorListener {
	final HelpRepayBankListActivity activity; 
	
	BankListErrorListener(HelpRepayBankListActivity act) {
		activity = act;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showMessage("网络请求失败");
	}
}

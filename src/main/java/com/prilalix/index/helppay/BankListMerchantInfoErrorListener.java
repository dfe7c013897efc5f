/*
 * Volley error callback for the merchant info request of the bank list screen: it closes the
 * progress dialog, then shows a fixed network-failure message without reading the error.
 */
package com.prilalix.index.helppay;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class BankListMerchantInfoErrorListener implements Response.ErrorListener {

	final HelpRepayBankListActivity activity; 
	
	BankListMerchantInfoErrorListener(HelpRepayBankListActivity act) {
		activity = act;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showMessage("网络请求失败");
	}

}

/*
 * Volley error callback for the bill screen: it closes the progress dialog, then shows a fixed
 * network-failure message to the user.
 */
package com.prilalix.index.helppay;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class BillErrorListener implements Response.ErrorListener {
	final HelpRepayBillActivity activity; 
	BillErrorListener(HelpRepayBillActivity act) {
		activity = act;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showMessage("网络请求失败");
	}
}

/*
 * On any Volley failure for SalesAmountActivity, closes the progress dialog first and then shows
 * 网络请求失败. The error object itself is never read.
 */
package com.prilalix.userinfo.salesamount.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class SalesAmountErrorListener implements Response.ErrorListener {
	final SalesAmountActivity outer;

	SalesAmountErrorListener(SalesAmountActivity salesamountactivity) {
		outer = salesamountactivity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		outer.showMessage("网络请求失败");
	}
}

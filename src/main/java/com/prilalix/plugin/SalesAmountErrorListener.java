/*
 * Volley error callback for RootPlugin's sales-amount request: it closes the progress dialog
 * opened by upLevel and shows a network-failure toast through the plugin.
 */
package com.prilalix.plugin;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class SalesAmountErrorListener implements Response.ErrorListener {
	final RootPlugin plugin;

	SalesAmountErrorListener(RootPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		plugin.showToast("网络请求失败");
	}
}

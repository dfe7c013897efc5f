/*
 * Handles a failed Volley request for SecondAuditActivity with the same effect as
 * SecondAuditErrorListener: the progress dialog is closed and 网络请求失败 is shown.
 */
package com.prilalix.userinfo.salesamount.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class SecondAuditStatusErrorListener implements Response.ErrorListener {
	final SecondAuditActivity outer;

	SecondAuditStatusErrorListener(SecondAuditActivity secondauditactivity) {
		outer = secondauditactivity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		// 数据错误
		outer.showMessage("网络请求失败");
	}
}

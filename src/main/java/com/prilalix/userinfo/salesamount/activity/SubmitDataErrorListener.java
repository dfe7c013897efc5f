/*
 * Closes the progress dialog and shows 网络请求失败 in SubmitDataActivity when a Volley request fails,
 * whatever the error.
 */
package com.prilalix.userinfo.salesamount.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class SubmitDataErrorListener implements Response.ErrorListener {

	final SubmitDataActivity outer;

	SubmitDataErrorListener(SubmitDataActivity submitdataactivity) {
		outer = submitdataactivity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		// 错误信息
		outer.showMessage("网络请求失败");
	}
}

/*
 * Reacts to a failed Volley request from CheckResultDoingActivity by closing the progress dialog
 * and showing 网络请求失败. The VolleyError is not inspected, so every failure kind gets the same text.
 */
package com.prilalix.userinfo.salesamount.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class CheckResultErrorListener implements Response.ErrorListener {
	final CheckResultDoingActivity outer;

	CheckResultErrorListener(CheckResultDoingActivity checkresultdoingactivity) {
		outer = checkresultdoingactivity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		// 错误信息
		outer.showMessage("网络请求失败");
	}

}

package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

/** The 转账订单状态查询 failed on the network; the screen stays for another try. */
class TransferErrorListener implements Response.ErrorListener {

	final ConsumeUnKnowRsultActivity activity;

	TransferErrorListener(ConsumeUnKnowRsultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showMessage("网络请求失败");
	}
}

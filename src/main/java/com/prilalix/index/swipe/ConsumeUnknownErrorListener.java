package com.prilalix.index.swipe;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

/** The 消费订单状态查询 failed on the network; the screen stays for another try. */
class ConsumeUnknownErrorListener implements Response.ErrorListener {

	final ConsumeUnKnowRsultActivity activity;

	ConsumeUnknownErrorListener(ConsumeUnKnowRsultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.showMessage("网络请求失败");
	}
}

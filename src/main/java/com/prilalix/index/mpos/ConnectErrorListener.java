/*
 * Volley error listener for the connect screen: it closes any progress dialog, logs the error and
 * shows a "poor network" toast.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

/**
 * 连接失败的回调函数
 *
 */
class ConnectErrorListener implements Response.ErrorListener {
	
	MposConnectActivity activity;

	ConnectErrorListener(MposConnectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("onRequestError");
		activity.showToast("网络不给力");
	}
}

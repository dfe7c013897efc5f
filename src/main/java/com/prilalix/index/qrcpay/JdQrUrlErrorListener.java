/*
 * Error path of the WeChat QR-code request. It closes the progress dialog, stores a fixed error
 * text, clears qrBusy so a tap on the code can request again, and posts message 3.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class JdQrUrlErrorListener implements Response.ErrorListener {

	final QRCodePayActivity2 activity;

	JdQrUrlErrorListener(QRCodePayActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		DialogUtils.dismissProgress();
		activity.errorMessage = "数据异常！";
		activity.qrBusy = false;
		activity.payHandler.sendEmptyMessage(3);
	}
}

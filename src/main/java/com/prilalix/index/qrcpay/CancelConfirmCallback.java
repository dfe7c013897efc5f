/*
 * Handles the answer to the cancel-confirm dialog. A confirm sends the cancel request if the
 * device is online. A decline, or a confirm while offline, turns polling back on and starts a new
 * poll thread.
 */
package com.prilalix.index.qrcpay;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.xqd.common.callback.ResultCallback;

class CancelConfirmCallback implements ResultCallback {

	final QRCodePayActivity2 activity;

	CancelConfirmCallback(QRCodePayActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		if (CommonUtils.isNetworkConnected(activity)) {
			activity.cancelPay();// 发起请求
		} else {
			// Offline confirm: polling was turned off before the dialog opened, so it is set again
			// before the new poll thread starts.
			activity.polling = true;
			activity.errorMessage = "网络连接不可用，请稍后重试";
			activity.payHandler.sendEmptyMessage(1);
			activity.startPayLoading();// 再次恢复轮询
		}
	}

	@Override
	public void onFailure() {
		activity.polling = true;
		activity.startPayLoading();
	}
}

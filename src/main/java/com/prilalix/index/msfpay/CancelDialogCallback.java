/*
 * Answers the cancel-confirmation dialog from MSFQRCodePayActivity.confirmCancel, whose caller has
 * already set active false so polling stops. Confirming sends the cancel request when online;
 * declining, or confirming offline (which also sends message 1 to show the error), sets active
 * true and restarts polling.
 */
package com.prilalix.index.msfpay;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.xqd.common.callback.ResultCallback;

class CancelDialogCallback implements ResultCallback {
	final MSFQRCodePayActivity activity;

	CancelDialogCallback(MSFQRCodePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		if(CommonUtils.isNetworkConnected(activity)){
			activity.cancelPayment();
		}else{
			activity.active=true;
			activity.errorMessage="网络连接不可用，请稍后重试";
			activity.uiHandler.sendEmptyMessage(1);
			activity.startPolling();
		}
	}

	@Override
	public void onFailure() {
		activity.active=true;
		activity.startPolling();
	}
	
}

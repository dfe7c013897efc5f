/*
 * Callback for the device connection result: on success it stops the transaction service and opens
 * the update screen, and on failure it starts the transaction service.
 */
package com.prilalix.index.mpos;

import com.prilalix.xqd.common.callback.ResultCallback;

/**
 * 连接设备的回调函数
 */
class ConnectCallback implements ResultCallback {
	
	 MposConnectActivity activity;

	ConnectCallback(MposConnectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onSuccess() {
		activity.stopTransactionService();
		activity.goToUpdateActivity();
	}

	@Override
	public void onFailure() {
		activity.startTransactionService();
	}

}

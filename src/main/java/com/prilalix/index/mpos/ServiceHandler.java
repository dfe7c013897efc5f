/*
 * Handler bound to the looper of the thread that creates it; messages 0 and 1 both reload
 * locationInfo from CommonUtils, and every other code is ignored.
 */
package com.prilalix.index.mpos;

import android.os.Handler;
import android.os.Message;

import com.prilalix.common.util.CommonUtils;

/**
 * Mpos交易服务的消息处理
 *
 */
class ServiceHandler extends Handler {

	TransactionService service;

	ServiceHandler(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			return;

		case 0:
			service.locationInfo = CommonUtils.getLocationJson(service);
			return;

		case 1:
			service.locationInfo = CommonUtils.getLocationJson(service);
			return;
		}
	}
}

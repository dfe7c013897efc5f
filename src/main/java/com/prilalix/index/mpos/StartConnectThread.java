/*
 * Broadcasts "connect_doing" and then scans for card readers; if the scan returns 0, it broadcasts
 * "connect_no" with the current serial number.
 */
package com.prilalix.index.mpos;

import com.prilalix.common.util.CommonUtils;

/**
 * 开始连接
 *
 */
class StartConnectThread extends Thread {
	
	TransactionService service;

	StartConnectThread(TransactionService service) {
		super();
		this.service = service;
	}

	@Override
	public void run() {
		CommonUtils.logMessage("startConnect---");
		service.sendIntentBroadcast("connect_doing", "");
		if (service.scanMposDevices() == 0) {
			service.sendIntentBroadcast("connect_no", service.currentSn);
		}
	}

}

/*
 * Prints the receipt only if the printer is connected, then sends message 6 to the activity's
 * handler whether or not printing took place.
 */
package com.prilalix.index.mpos;

import com.prilalix.common.util.CommonUtils;

class PrintThread extends Thread {
	
	MposConnectActivity activity;

	PrintThread(MposConnectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		CommonUtils.logMessage("打印小票时，是否连上：" + activity.connected);
		if (activity.connected) {
			activity.printTransactionReceipt();
		}
		activity.handler.sendEmptyMessage(6);
	}
}

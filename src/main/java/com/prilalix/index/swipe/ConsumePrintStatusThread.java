/*
 * Background thread that prints the transaction slip only when the owner's printFlag is set, then
 * posts message 6 to printHandler either way.
 */
package com.prilalix.index.swipe;

import com.prilalix.common.util.CommonUtils;

class ConsumePrintStatusThread extends Thread {

	final ConsumeSucRsultActivity activity;

	ConsumePrintStatusThread(ConsumeSucRsultActivity owner) {
		this.activity = owner;
	}

	@Override
	public void run() {
		CommonUtils.logMessage("打印小票时，是否连上：" + activity.printFlag);

		if (activity.printFlag) {
			activity.printTransactionSlip();
		}

		activity.printHandler.sendEmptyMessage(6);
	}
}

/*
 * Sets up the receipt printer off the UI thread. It can first drop an existing connection, then
 * sets the stored address, connects, and prints at once if autoPrint is set.
 */
package com.prilalix.index.mpos;

import com.prilalix.common.util.CommonUtils;

class PrinterInitThread extends Thread {
	
	final MposConnectActivity activity;
	
	final boolean autoPrint;
	final boolean needCheck;

	PrinterInitThread(MposConnectActivity activity, boolean needCheck, boolean autoPrint) {
		
		super();
		this.activity = activity;
		this.needCheck = needCheck;
		this.autoPrint = autoPrint;
	}

	@Override
	public void run() {
		if (needCheck && activity.printerManager.isConnected()) {
			activity.printerManager.disconnect();
		}
		String printerAddress = activity.getPrinterAddress();
		// If the address is rejected, it posts message 11 and leaves connected unchanged.
		if (!activity.printerManager.setDeviceAddress(printerAddress)) {
			CommonUtils.logMessage("默认打印设备未设置");
			activity.handler.sendEmptyMessage(11);
		} else {
			// connected is shared with PrintThread, which checks it before printing.
			activity.connected = activity.printerManager.connect();
			if (activity.connected && autoPrint) {
				activity.printReceipt();
			}
		}
	}
}

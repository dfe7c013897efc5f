/*
 * Runnable that connects the static Bluetooth library to the given address, passing a 12000L
 * timeout argument.
 */
package com.prilalix.index.misplus;

import com.prilalix.common.util.CommonUtils;

class ConnectBluetoothTask implements Runnable {
	final MISPlusConAndSwipeActivity activity;
	
	final String address;

	ConnectBluetoothTask(MISPlusConAndSwipeActivity activity, String address) {
		this.activity = activity;
		this.address = address;
	}

	@Override
	public void run() {
		// The connect result is only logged, so the caller receives no outcome.
		CommonUtils.logMessage("开始连接——bool"+MISPlusConAndSwipeActivity.btLib.connectBTdeviceByAddress(address, 12000L));
	}
}

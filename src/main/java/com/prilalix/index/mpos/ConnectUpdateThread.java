/*
 * Thread for the update screen that prepares a Looper on itself and then connects the activity's
 * Bluetooth device to the given serial number.
 */
package com.prilalix.index.mpos;

import android.os.Looper;

class ConnectUpdateThread extends Thread {
	
	final String sn;
	
	MposUpdateConnectActivity activity;

	ConnectUpdateThread(MposUpdateConnectActivity activity, String s) {
		super();
		this.activity = activity;
		sn = s;
	}

	@Override
	public void run() {
		Looper.prepare();
		activity.btDevice.connect(sn);
	}

}

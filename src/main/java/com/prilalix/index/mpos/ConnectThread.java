package com.prilalix.index.mpos;

/**
 * 重新连接mPOS
 *
 * Makes a new connector for the update screen, whose old one was closed, and connects it to
 * the current reader, off the UI thread.
 */
class ConnectThread extends Thread {

	final MposUpdateConnectActivity activity;

	ConnectThread(MposUpdateConnectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.initBluetooth();
	}
}

/*
 * Calls MposUpdateConnectActivity.runUpdate on its own thread once start() is called.
 */
package com.prilalix.index.mpos;

class UpdateConnectThread extends Thread {
	final MposUpdateConnectActivity activity;

	UpdateConnectThread(MposUpdateConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runUpdate();
	}
}

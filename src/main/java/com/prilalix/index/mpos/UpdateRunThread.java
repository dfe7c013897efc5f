/*
 * Thread that calls the update screen's runUpdate, so the update work runs off the caller's
 * thread.
 */
package com.prilalix.index.mpos;

/**
 * 运行升级
 *
 */
class UpdateRunThread extends Thread {
	
	MposUpdateConnectActivity activity;

	UpdateRunThread(MposUpdateConnectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runUpdate();
	}

}

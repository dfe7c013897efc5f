/*
 * Waits three seconds and then posts message 3 to the activity's main handler; if the wait is
 * interrupted, nothing is posted.
 */
package com.prilalix.index.mpos;

class DelayedMessageThread extends Thread {
	
	MposConnectActivity activity;

	DelayedMessageThread(MposConnectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(3000L);
			activity.mainHandler.sendEmptyMessage(3);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}

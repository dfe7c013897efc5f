/*
 * Runnable that starts the update screen's animation when it runs.
 */
package com.prilalix.index.mpos;

/**
 * 升级时启动动画
 *
 */
class StartRunnable implements Runnable {
	
	MposUpdateConnectActivity activity;

	StartRunnable(MposUpdateConnectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.animation.start();
	}
}

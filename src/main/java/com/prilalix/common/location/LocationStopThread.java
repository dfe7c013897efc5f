/*
 * Waits five minutes on its own thread and then stops the helper's location client; an interrupt
 * skips the stop.
 */
package com.prilalix.common.location;

//位置停止线程
class LocationStopThread extends Thread {

	final LocationHelper helper;
	
	LocationStopThread(LocationHelper helper){
		this.helper = helper;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(1000 * 60 * 5);
			helper.stopLocation();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Tears down the shared driver state on its own thread and releases adxStartSemaphore. It clears
 * the static instance last, and does nothing when no instance exists.
 */
package com.prilalix.xqd.common.driver;

import com.prilalix.common.util.CommonUtils;

class DriverReleaseTask extends Thread {
	final QDDrveSo driver;

	DriverReleaseTask(QDDrveSo driver) {
		this.driver = driver;
	}

	// 驱动释放
	@Override
	public void run() {
		if (QDDrveSo.instance != null) {
			if (driver.mainActivity != null) {
				try {
					driver.mainActivity.unregisterReceiver(driver.currentBroadcastReceiver);
				} catch (Throwable e) {
				}
			}
			// An index of -1 marks that no list driver is selected, so resetting it prevents
			// stopping or releasing the same entry twice.
			if (driver.currentDriverIndex >= 0) {
				driver.adxDriverList[driver.currentDriverIndex].stop();
				driver.adxDriverList[driver.currentDriverIndex].release();
				driver.currentDriverIndex = -1;
			}
			if (driver.qdadx != null) {
				driver.qdadx.release();
				driver.qdadx = null;
			}
			CommonUtils.logMessage(">>22");
			driver.adxStartSemaphore.release();
			QDDrveSo.instance = null;
		}
	}
}

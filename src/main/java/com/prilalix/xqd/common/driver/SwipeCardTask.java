/*
 * Performs one card swipe on its own thread, guarded by the shared adxStartSemaphore. The device
 * type chooses between the one-way and the two-way swipe routine.
 */
package com.prilalix.xqd.common.driver;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DriverKeyHelper;

class SwipeCardTask extends Thread {
	final QDDrveSo driver;

	SwipeCardTask(QDDrveSo driver) {
		this.driver = driver;
	}

	// 刷卡处理
	@Override
	public void run() {
		try {
			driver.setOnReceiveData(false);// 刷卡状态

			// tryAcquire does not wait: if the permit is taken, the task ends without swiping. The
			// finally block returns the permit even when the swipe throws.
			if (driver.adxStartSemaphore.tryAcquire()) {
				try {
				CommonUtils.logWithTag(QDDrveSo.TAG,"adxTypeId--当前驱动类型:" + DriverKeyHelper.selectedVersion);
				if (driver.currentAdxType == 0) {
					/**单向*/
					driver.oSwipeCard();
				} else {
					driver.tSwipeCard();
				}


				CommonUtils.logMessage("刷卡结束");
				if (driver.handsetPlugState != 1) {
					driver.setCurrentDeviceStatus(-1);
				}
				} finally {
				CommonUtils.logWithTag(QDDrveSo.TAG,"adxStartSemaphore");
				driver.adxStartSemaphore.release();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one from the swipe, is reported to the handler as code 3.
			driver.setHandleListener(3);
		}
	}
}

/*
 * Runs a one-off device check on its own thread. It reads the plug state, earphone state and
 * device type held in the shared QDDrveSo and reports a status through setCurrentDeviceStatus. For
 * the two-way type it first gets and probes a driver, and leaves that driver in the shared qdadx
 * field.
 */
package com.prilalix.xqd.common.driver;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DriverKeyHelper;

class DeviceStatusChecker extends Thread {
	final QDDrveSo driver;

	DeviceStatusChecker(QDDrveSo driver) {
		this.driver = driver;
	}

	// 设备状态检测方法
	@Override
	public void run() {

		// Any plug state other than 1 ends the check at once, without touching a driver.
		if (driver.handsetPlugState != 1) {
			driver.setCurrentDeviceStatus(0);// 设备未插入
		} else {
				// Type 0 needs no driver probe; the earphone state alone chooses between status 4
				// and 2.
				if (driver.currentAdxType == 0) {
					CommonUtils.logMessage("设备状态检测方法--单向设备检测开始:");
					if (driver.handsetEarphoneState == 2) {
							driver.setCurrentDeviceStatus(4);
					} else {
						driver.setCurrentDeviceStatus(2);// 耳机模式请刷卡
					}

				} else {
					CommonUtils.logMessage("设备状态检测方法--双向设备检测开始"
							+ DriverKeyHelper.selectedVersion);
					// Status 1 is published before the probe. It stays if the failure branch below
					// sets nothing.
					driver.setCurrentDeviceStatus(1);// 双向设备检测
					driver.qdadx = driver.getCurrentDriver("T", DriverKeyHelper.selectedVersion);
					if (driver.qdadx != null) {
						driver.qdadx.setRateType(1);
						CommonUtils.logMessage("设备状态检测方法--双向设备检测中");
						// getStatus is called only after setRateType(1); a negative byte counts as
						// a failed check.
						byte dir = driver.qdadx.getStatus();
						CommonUtils.logMessage("设备状态检测方法--双向设备检测中-status:"+dir);
						if (dir >= 0) {
							CommonUtils.logMessage("设备状态检测方法--双向设备检测完成--请刷卡");
							if (driver.handsetEarphoneState == 2) {
								driver.setCurrentDeviceStatus(4);
							} else {
								driver.setCurrentDeviceStatus(2);// 耳机模式请刷卡
							}

						} else {
							CommonUtils.logWithTag(QDDrveSo.TAG,"设备状态检测方法--设备检测完成-检测失败！！");
							// The plug state and type are read again here, so status 13 is set
							// only when the device is still plugged in and of type 1.
							if (driver.handsetPlugState == 1) {
								if (driver.currentAdxType == 1) {
									driver.setCurrentDeviceStatus(13);
								}
							} else {
								driver.setCurrentDeviceStatus(0);// 设备未插入
							}
						}
					} else {
						driver.setCurrentDeviceStatus(-21);// 驱动检测返回
					}
				}


			CommonUtils.logWithTag(QDDrveSo.TAG,"设备状态检测方法--结束");
		}
	}
}

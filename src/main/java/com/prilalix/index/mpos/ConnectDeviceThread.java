/*
 * Background thread that logs the old and new serial numbers and then asks the service's Bluetooth
 * device to connect to the given serial number.
 */
package com.prilalix.index.mpos;

import android.os.Looper;

import com.prilalix.common.log.LogUploader;
import com.prilalix.common.util.CommonUtils;

/**
 * 连接设备
 *
 */
class ConnectDeviceThread extends Thread {
	
	final String sn;
	
	TransactionService service;

	ConnectDeviceThread(TransactionService service, String s) {
		super();
		this.service = service;
		sn = s;
	}

	@Override
	public void run() {
		Looper.prepare();
		// firstConnect is set before the null check, so it is true even when there is no device to
		// connect.
		service.firstConnect = true;
		if (service.bluetoothDevice != null) {
			LogUploader.recordLog("连接设备|" + service.currentSn + "|" + sn, service.payeeNo, CommonUtils.getDeviceId(service));
			service.bluetoothDevice.connect(sn);
		}
	}

}

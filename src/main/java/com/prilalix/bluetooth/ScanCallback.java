package com.prilalix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds each device that a scan finds to the scan results once, as a map of "Name" and "Mac".
 */
class ScanCallback implements BluetoothAdapter.LeScanCallback {

	final BLEDevice device;

	ScanCallback(BLEDevice device) {
		this.device = device;
	}

	@Override
	public void onLeScan(BluetoothDevice found, int rssi, byte[] scanRecord) {
		Map<String, String> item = new HashMap<String, String>();
		item.put("Name", found.getName());
		item.put("Mac", found.getAddress());
		synchronized (device.scanResults) {
			if (!device.scanResults.contains(item)) {
				device.scanResults.add(item);
			}
		}
	}
}

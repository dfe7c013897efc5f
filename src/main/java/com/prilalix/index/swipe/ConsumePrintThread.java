/*
 * Background thread that reconnects the owner's printer: it closes any open connection, reads the
 * address from the JSON device info, opens it, records the connection state in printFlag and, if
 * asked, starts the submit thread.
 */
package com.prilalix.index.swipe;

import com.prilalix.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumePrintThread extends Thread {

	final ConsumeSucRsultActivity activity;
	final boolean printOnStart;

	ConsumePrintThread(ConsumeSucRsultActivity owner, boolean startSubmit) {
		this.activity = owner;
		this.printOnStart = startSubmit;
	}

	@Override
	public void run() {
		if (activity.printer.isOpen()) {
			activity.printer.close();
		}

		// If the JSON is malformed or lacks the key, the address stays empty and open is still
		// called with it.
		String printerAddress = "";
		try {
			JSONObject json = new JSONObject(activity.bluetoothDeviceInfo);
			printerAddress = json.getString("打印机地址");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		boolean connected = activity.printer.open(printerAddress);
		if (connected) {
			activity.printFlag = activity.printer.isConnected();
			if (printOnStart) {
				activity.startSubmitThread();
			}
		} else {
			CommonUtils.logMessage("默认打印设备未设置");
		}
	}
}

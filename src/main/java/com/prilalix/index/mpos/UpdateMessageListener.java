/*
 * Bluetooth message callback that passes every message unchanged to the update screen's
 * handleMessage.
 */
package com.prilalix.index.mpos;

import android.os.Message;

import com.prilalix.bluetooth.MessageCallback;

class UpdateMessageListener implements MessageCallback {
	
	MposUpdateConnectActivity activity;

	UpdateMessageListener(MposUpdateConnectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onMessage(Message msg) {
		activity.handleMessage(msg);
	}

}

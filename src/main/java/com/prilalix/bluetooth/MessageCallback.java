package com.prilalix.bluetooth;

import android.os.Message;

/**
 * Receives the reader's notifications (the 0xAA.. messages that BLEDevice reports) from
 * BluetoothConnector.
 */
public interface MessageCallback {
	void onMessage(Message msg);
}

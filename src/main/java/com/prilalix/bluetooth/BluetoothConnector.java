package com.prilalix.bluetooth;

import android.content.Context;
import android.os.Message;

import java.util.List;
import java.util.Map;

/**
 * The mPOS reader as the screens and TransactionService use it: BLEDevice's protocol, with its
 * notifications handed to one MessageCallback.
 */
public class BluetoothConnector extends BLEDevice {

	private MessageCallback callback;

	public void setCallback(MessageCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void notifyUi(Message message) {
		if (callback != null) {
			callback.onMessage(message);
		}
	}

	@Override
	public boolean init(Context context) {
		return super.init(context);
	}

	/** Scans for timeout seconds and adds what it finds ("Name", "Mac") to devices. */
	public boolean searchDevices(int timeout, List<Map<String, String>> devices) {
		return scanDevices(timeout, devices);
	}

	/** Connects to the reader at mac and runs its session until it ends; blocks. */
	@Override
	public boolean connect(String mac) {
		return super.connect(mac);
	}

	/** Inactive ends the session and the connect loop. */
	public void setActive(boolean active) {
		if (!active) {
			shutdown(false);
		}
	}

	/**
	 * Starts a transaction of trackType on the reader (1 balance, 2 consume, 3 and 5 an amount with
	 * text, 4 a text to confirm), runTimes times, with the amount as 12 digits of cents.
	 */
	public boolean display(int runTimes, int trackType, String amount, String amountBack, String text) {
		return startTransaction(runTimes, trackType, amount, amountBack, text);
	}

	/** Writes AID (1), public key (2) or G2 file (3) data to the reader; 0 is success. */
	public int updateTerminal(byte type, String data, String serial) {
		return startUpdate(type, data, serial);
	}

	/** Ends pending transactions, leaving the reader idle and connected. */
	public void reset() {
		resumeTransaction();
	}

	/** Hands the backend's answers (0xBB01..0xBB08) to the running transaction. */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

	public void close() {
		destroy();
	}
}

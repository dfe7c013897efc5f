package com.prilalix.userinfo.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the phone's Bluetooth for the printer that registers it: once Bluetooth is switched off,
 * the printer is no longer connected.
 */
class PrinterStateReceiver extends BroadcastReceiver {

	final BluetoothPrinter printer;

	PrinterStateReceiver(BluetoothPrinter printer) {
		this.printer = printer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
				&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
			printer.connected = false;
		}
	}
}

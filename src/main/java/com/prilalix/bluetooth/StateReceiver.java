package com.prilalix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

/**
 * When Bluetooth is switched off, ends the session and reports 0xAA0D with the adapter's state.
 */
class StateReceiver extends BroadcastReceiver {

	final BLEDevice device;

	StateReceiver(BLEDevice device) {
		this.device = device;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
			device.shutdown(false);
			Message msg = Message.obtain();
			msg.what = 0xAA0D;
			msg.arg1 = state;
			device.notifyUi(msg);
		}
	}
}

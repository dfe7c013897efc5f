/*
 * Maps Bluetooth broadcasts to numbered messages on the manager's handler. 1 and 2 mark discovery
 * starting and finishing, and 3 an unpaired device being reported. 4 and 5 mark the adapter
 * turning on or off. 6, 7 and 8 mark bonding, bonded and unbonded, with the device in obj.
 */
package com.prilalix.userinfo.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.prilalix.common.util.CommonUtils;

/**
 *
 * 监听蓝牙设备的动作的使用广播
 *
 */
class BluetoothStateReceiver extends BroadcastReceiver {

	final BluetoothPrinterManager scanner;

	BluetoothStateReceiver(BluetoothPrinterManager scanner) {
		this.scanner = scanner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		CommonUtils.logMessage("action = " + intent.getAction());

		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); // 获取蓝牙设备
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) { // 已配对的设备不加入列表
				// Message 3 is sent for each unpaired report, even when addFoundDevice drops it as
				// a duplicate.
				scanner.addFoundDevice(device);
				scanner.handler
						.sendEmptyMessage(3);

			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			CommonUtils.logMessage("ACTION_DISCOVERY_STARTED ");
			scanner.handler.sendEmptyMessage(1);

		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			scanner.handler
					.sendEmptyMessage(2);

		}

		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// The state is read from the adapter rather than from the intent, and the turning-on
			// and turning-off states send nothing.
			if (scanner.adapter.getState() == BluetoothAdapter.STATE_ON) {
				scanner.handler
						.sendEmptyMessage(4);
			} else if (scanner.adapter.getState() == BluetoothAdapter.STATE_OFF) {
				scanner.handler
						.sendEmptyMessage(5);
			}

		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			Message msg = null;
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Any bond state other than these three sends no message.
			switch (device.getBondState()) {
			case BluetoothDevice.BOND_NONE: // 取消配对已绑定设备
				msg = Message.obtain();
				msg.what = 8;
				msg.obj = device;
				scanner.handler.sendMessage(msg);
				break;
			case BluetoothDevice.BOND_BONDING: // 正在配对设备
				msg = Message.obtain();
				msg.what = 6;
				msg.obj = device;
				scanner.handler.sendMessage(msg);
				break;
			case BluetoothDevice.BOND_BONDED: // 取得配对设备
				msg = Message.obtain();
				msg.what = 7;
				msg.obj = device;
				scanner.handler.sendMessage(msg);
				break;
			}
		}
	}
}

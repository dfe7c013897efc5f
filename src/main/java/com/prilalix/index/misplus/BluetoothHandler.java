/*
 * Handler that runs on the looper passed in and reacts to message code -3 by showing a
 * Bluetooth-open failure and the connect-failed state.
 */
package com.prilalix.index.misplus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// 异步更新界面
class BluetoothHandler extends Handler {
	final MISPlusConAndSwipeActivity activity;
	
	BluetoothHandler(MISPlusConAndSwipeActivity activity, Looper mainLooper) {
		super(mainLooper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -3:
			activity.showMessage("蓝牙打开失败，请重启蓝牙或者手机");
			activity.showConnectFailed();
			break;
		default:
			// Any other code is ignored.
			break;
		}
	}
}

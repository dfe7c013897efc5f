/*
 * Singleton that runs Bluetooth device discovery for the printer screens. register attaches a
 * BluetoothStateReceiver to an activity. startDiscovery empties the found-device list, which
 * refills as ACTION_FOUND broadcasts arrive. The receiver turns scan, adapter and bonding events
 * into messages on the handler set here. Both device lists are returned as the live shared lists,
 * so callers see later additions.
 */
package com.prilalix.userinfo.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;

/**
 *
 * 打印管理类
 *
 */
public class BluetoothPrinterManager {

	private static BluetoothPrinterManager instance = new BluetoothPrinterManager();
	private Activity activity = null;
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private ArrayList<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
	private ArrayList<BluetoothDevice> bondedDevices = new ArrayList<BluetoothDevice>();

	Handler handler = new Handler();

	public static BluetoothPrinterManager getInstance() {
		return instance;
	}

	private BluetoothStateReceiver receiver = new BluetoothStateReceiver(this);

	private BluetoothPrinterManager() {
	}

	/**
	 * Depends on activity already being set; register calls it only after the null check.
	 */
	private void registerReceiver() {

		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		activity.registerReceiver(receiver, intent);
	}

	public void register(Activity activity) throws PrinterException {

		if (activity == null) {
			throw new PrinterException("请传入一个acitivity实例，来初始化蓝牙设备广播");
		}

		// unregister later uses this stored activity, so register must run before it.
		this.activity = activity;
		registerReceiver();
	}


	public class PrinterException extends Exception {
		public PrinterException(String string) {
			super(string);
		}
	}

	public void addFoundDevice(BluetoothDevice device) {
		System.out.println(device.getName() + "");
		// Duplicates are filtered by equals, so a device reported several times in one scan is
		// listed once.
		if (!foundDevices.contains(device))
			foundDevices.add(device);
	}

	public void setHandler(Handler handler) {
		if (handler == null)
			this.handler = new Handler();
		else
			this.handler = handler;
	}

	public void unregister() {
		try {
			activity.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}
	}

	public void enableBluetooth(Activity activity) {
		if (adapter != null)
			adapter.enable();

	}

	public void addBondedDevice(BluetoothDevice device) {
		System.out.println("已绑定设备名称：" + device.getName() + "");
		if (!bondedDevices.contains(device))
			bondedDevices.add(device);
	}

	public boolean isEnabled() {
		// Also false when the device has no Bluetooth adapter at all.
		return adapter != null && adapter.isEnabled();

	}

	public void cancelDiscovery() {
		if (adapter != null)
			adapter.cancelDiscovery();

	}

	public boolean isDiscovering() {
		return adapter.isDiscovering();
	}

	public void startDiscovery() {
		// Clears old results so each scan lists only devices seen since it began; the devices
		// arrive later through the receiver, not from this call.
		foundDevices.clear();
		adapter.startDiscovery();

	}

	public ArrayList<BluetoothDevice> getBondedDevices() {
		return bondedDevices;
	}

	public ArrayList<BluetoothDevice> getFoundDevices() {
		return foundDevices;
	}

}

package com.prilalix.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

/**
 * The reader's GATT events: once connected its services are discovered, and its serial
 * characteristic (service FFE0, characteristic FFE1) becomes the session's characteristic, with
 * notifications on. Notified bytes go to the receive buffer; each finished write frees the next.
 */
class GattCallback extends BluetoothGattCallback {

	static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	final BLEDevice device;

	GattCallback(BLEDevice device) {
		this.device = device;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			gatt.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED && device.state != null) {
			device.state.connected = false;
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		BluetoothGattService service = gatt.getService(SERVICE);
		if (status != BluetoothGatt.GATT_SUCCESS || service == null || device.state == null) {
			BleBase.log("No reader service");
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHARACTERISTIC);
		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
		if (config != null) {
			config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(config);
		}
		device.state.characteristic = characteristic;
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] value = characteristic.getValue();
		try {
			device.rxLock.acquire();
			if (device.rxBuffer.remaining() >= value.length) {
				device.rxBuffer.put(value);
			}
			device.rxLock.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (device.writeLock.availablePermits() == 0) {
			device.writeLock.release();
		}
	}
}

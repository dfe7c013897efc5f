package zng.sdk.lib.interfaces;

import zng.sdk.lib.model.DevItem;

public interface ScanStateListener {
	/**
	 * bluetooth scan found device
	 *
	 * @param item {@link DevItem}
	 */
	public void onBluetoothDeviceFound(DevItem item);

	/**
	 * bluetooth scan over
	 */
	public void onBluetoothDeviceScanOver();



}

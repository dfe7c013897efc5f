package zng.sdk.lib.interfaces;

import zng.sdk.lib.model.DevItem;

public interface BluetoothListener {


    /**
     * Bluetooth state
     * */
    public void onBluetoothState(boolean isConnect);

    /**
     * bluetooth device scanning
     */
    public void onBluetoothDeviceScaning();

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

    /**
     * bluetooth device bonding
     */
    public void onBluetoothDeviceBounding();

    /**
     * bluetooth device bond failed
     */
    public void onBluetoothDeviceBoundFailed();

    /**
     * bluetooth device bond success
     */
    public void onBluetoothDeviceBoundSuccess();

    /**
     * bluetooth connect failed
     */
    public void onBluetoothDeviceConnectFailed();

    /**
     * bluetooth device connected
     */
    public void onBluetoothDeviceConnected();

    /**
     * bluetooth device disconnected
     */
    public void onBluetoothDeviceDisconnected();

    /**
     * bluetooth device connecting
     */
    public void onBluetoothDeviceConnecting();


    /**
     * User Bind failed
     *
     * @param errorMessage
     */
    public void onBluetoothUserDeviceBoundFailed(String errorMessage);

    /**
     * User Bind success
     */
    public void onBluetoothUserDeviceBoundSuccess();

    /**
     * User disconnect failed
     *
     * @param errorMessage
     */
    public void onBluetoothUserDisconnectFailed(String errorMessage);

    /**
     * User disconnect success
     */
    public void onBluetoothUserDisconnectSuccess();

}

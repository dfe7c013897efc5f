package zng.sdk.lib.interfaces;

public interface ConnectStateListener {

    /**
     * bluetooth connect failed
     */
    public void onBluetoothConnectFailed();

    /**
     * bluetooth device connected
     */
    public void onBluetoothConnectSuccess();

    /**
     * bluetooth device disconnected
     */
    public void onBluetoothDisconnected();

}

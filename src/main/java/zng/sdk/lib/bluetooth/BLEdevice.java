/*
 * Runs one Bluetooth Low Energy link over GATT: it scans for devices, connects, picks a supported
 * service, sends data and reports events to the inherited handler as Message codes in arg1. After
 * a connection, onServicesDiscovered takes the first known service and its index becomes mDevType.
 * That index selects rows of the read and write UUID tables. Notifications are switched on one
 * read characteristic per descriptor-write callback, with mIndex tracking progress, and arg1=1 is
 * posted after the last one. Outgoing bytes go through a background thread in 20-byte chunks under
 * mSendLock. Incoming notifications are forwarded as arg1=2 with the bytes.
 */
package zng.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.UUID;

import zng.sdk.lib.interfaces.DataListener;
import zng.sdk.lib.interfaces.ScanStateListener;
import zng.sdk.lib.model.DevItem;

public class BLEdevice extends device {
    private static final String TAG = "BLEdevice";
    /**
     * Largest chunk written per characteristic write; a 45-byte payload goes out as 20, 20 and 5
     * bytes.
     */
    public static final int ServerBufferSize = 20;

    /**
     * Profile indices: each value is a row index shared by serviceUuids, character_read_Uuids and
     * character_write_Uuids.
     */
    final int MPOS_DUAL = 0;
    final int MPOS_SINGLE = 1;
    final int MPOS_NEWSINGLE = 2;
    final int MPOS_MAX = 3;

    BluetoothGattService mBluetoothGattService;
    BluetoothGatt mBluetoothGatt;
    private int mDevType = MPOS_DUAL;
    /**
     * Searched in this order after discovery, and the first service the peripheral exposes wins,
     * so a device offering both ff00 and cc01 is treated as profile 0.
     */
    final UUID[] serviceUuids = {
            UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000cc01-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
    };

    /**
     * Each row is enabled for notifications entry by entry; row 1 and row 2 hold six
     * characteristics each, row 0 holds one.
     */
    final UUID[][] character_read_Uuids = {
            {
                    UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"),
            },
            {
                    UUID.fromString("0000ce01-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000ce02-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000ce03-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000ce04-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000ce05-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000ce06-0000-1000-8000-00805f9b34fb"),
            },
            {
                    UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fff8-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fffa-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fffb-0000-1000-8000-00805f9b34fb"),
            }
    };
    /**
     * Only the last entry of the selected row is written to, so profile 0 uses ff01 and profile 2
     * uses fffb.
     */
    final UUID[][] character_write_Uuids = {
            {
                    UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
            },
            {
                    UUID.fromString("0000cd01-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000cd02-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000cd03-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000cd04-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000cd05-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000cd06-0000-1000-8000-00805f9b34fb"),
            },
            {
                    UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fff8-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fffa-0000-1000-8000-00805f9b34fb"),
                    UUID.fromString("0000fffb-0000-1000-8000-00805f9b34fb"),
            }
    };
    /**
     * Position of the next read characteristic to configure; reset by InitBledevice and advanced
     * in onDescriptorWrite.
     */
    int mIndex = 0;
    /**
     * Client Characteristic Configuration descriptor, which a client writes to make the peripheral
     * push notifications.
     */
    private static final UUID UUIDDes = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private boolean mScanning = false;
    /**
     * Held by each SendAllData for its whole payload, so chunks from two send calls never
     * interleave.
     */
    private final Object mSendLock = new Object();

    /**
     * Needs mBluetoothGattService already set; a type outside 0..2 returns false and starts
     * nothing.
     */
    final boolean InitBledevice(int type) {
        boolean ret = false;
        mDevType = type;
        mIndex = 0;
        switch (mDevType) {
            case MPOS_SINGLE:
            case MPOS_DUAL:
            case MPOS_NEWSINGLE:
                ret = Init_Mpos(0);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Runs one step of the notification chain. If index is in range, it enables one characteristic
     * and starts its descriptor write. If index has passed the row's end, it reports success. For
     * profile 1, callbacks call it with 1 through 6, and the call with 6 posts arg1=1. A missing
     * characteristic or descriptor returns false, no write is issued, so no further callback
     * arrives and arg1=1 is never posted.
     */
    final boolean Init_Mpos(int index) {
        boolean ret = false;
        do {
            if (index < character_read_Uuids[mDevType].length) {
                BluetoothGattCharacteristic gattch = mBluetoothGattService
                        .getCharacteristic(character_read_Uuids[mDevType][index]);
                if (gattch == null) {
                    break;
                }
                // The local flag and the descriptor write are both needed before notification
                // values reach onCharacteristicChanged.
                mBluetoothGatt.setCharacteristicNotification(gattch, true);
                BluetoothGattDescriptor gattDes = gattch.getDescriptor(UUIDDes);
                if (gattDes == null) {
                    break;
                }
                gattDes.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Android's GATT client handles one outstanding operation at a time, so the next
                // index is started from onDescriptorWrite rather than in a loop.
                mBluetoothGatt.writeDescriptor(gattDes);
            } else {
                // all notifications enabled: report a successful connection
                Message msg = handDataRecv.obtainMessage();
                msg.arg1 = 1;
                handDataRecv.sendMessage(msg);
            }
            ret = true;
        } while (false);
        return ret;
    }

    private class SendAllData implements Runnable {
        private byte[] data = null;

        private SendAllData(byte[] data) {
            this.data = data;
        }

        /**
         * Returns false only for null data. For 45 bytes the offset goes 0, 20, 40, 45, giving
         * chunks of 20, 20 and 5 bytes with two sleeps between them.
         */
        private boolean QppSendNextData() {
            boolean ret = false;
            do {
                if (data == null) {
                    Log.e(TAG, "data is empty");
                    break;
                }
                int datalen = data.length;
                byte[] temp = null;
                int offset = 0;
                while (offset < datalen) {
                    int mtu = ServerBufferSize;
                    if (datalen - offset < mtu) {
                        mtu = datalen - offset;
                    }
                    temp = new byte[mtu];
                    System.arraycopy(data, offset, temp, 0, mtu);
                    PrintBytes(temp);
                    sendData(temp);
                    offset += mtu;
                    // Leaving here skips the pause after the final chunk.
                    if (offset >= datalen)
                        break;
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ret = true;
            } while (false);
            return ret;
        }

        private void sendData(byte[] data) {
            try {
                if (mBluetoothGatt != null) {
                    // The last index of the selected row.
                    int count = character_write_Uuids[mDevType].length - 1;
                    BluetoothGattCharacteristic gattch = mBluetoothGattService
                            .getCharacteristic(character_write_Uuids[mDevType][count]);
                    gattch.setValue(data);
                    mBluetoothGatt.writeCharacteristic(gattch);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Prints an array of bytes into a string, for debugging purposes.
         *
         * @param buffer an array of bytes to be printed
         */
        public void PrintBytes(byte[] buffer) {

            if (buffer != null) {
                StringBuilder sb = new StringBuilder(buffer.length);
                for (byte b : buffer) {
                    // Each byte becomes two uppercase hex digits plus a space, e.g. 0x0A gives "0A
                    // ".
                    sb.append(String.format("%02X ", b));
                }
                Log.i(TAG, " :" + sb.toString());
            }
        }

        @Override
        public void run() {

            synchronized (mSendLock) {
                QppSendNextData();
            }

        }
    }

    public BLEdevice(Context context, DataListener dl) {
        super(context, dl);
    }

    /**
     * Stops any earlier scan and clears the inherited device list first, so each scan reports from
     * a fresh list; the listener is set before scanning starts.
     */
    public void scan(ScanStateListener l) {

        if (adapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        stopscan();
        mScanListener = l;
        mScanning = true;
        adapter.startLeScan(mLeScanCallback);
    }

    /**
     * Clears the list even when no scan was running; the listener is nulled so later scan
     * callbacks report nothing.
     */
    public void stopscan() {
        if (adapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if (mScanning) {
            mScanListener = null;
            mScanning = false;
            adapter.stopLeScan(mLeScanCallback);
        }
        clear();
    }

    /**
     * Connects with autoConnect false and always returns true; the outcome arrives later through
     * mGattCallback.
     */
    public boolean connect(BluetoothDevice device) {
        stopscan();
        close();
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        return true;
    }

    /**
     * Does nothing unless mIsConnected is set; close() still releases a GATT whose connection
     * never completed.
     */
    public void disconnect() {
        if (mIsConnected) {
            mIsConnected = false;
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        }
    }

    public void close(){
        stopscan();
        disconnect();
        if (mBluetoothGatt != null){
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    @Override
    public void send(final byte[] data) {
        // Each call gets its own thread, and the order in which waiting threads acquire mSendLock
        // is not guaranteed.
        new Thread(new SendAllData(data)).start();
    }


    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mIsConnected = true;
                Log.d(TAG, "Connected from GATT server.");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // disconnect() clears mIsConnected before closing, so arg1=4 is posted only when
                // the link drops while still marked connected.
                boolean old = mIsConnected;
                mIsConnected = false;
                // After a local disconnect the field is already null, so the callback's GATT is
                // not closed a second time here.
                if (mBluetoothGatt != null)
                    gatt.close();
                Log.d(TAG, "Disconnected from GATT server.");
                if (old) {
                    // remote side closed the connection
                    Message msg = handDataRecv.obtainMessage();
                    msg.arg1 = 4;
                    handDataRecv.sendMessage(msg);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "Discovered from GATT server.");
                // For a peripheral exposing cc01 but not ff00, i is 1, so MPOS_SINGLE is chosen
                // and six notifications are configured.
                for (int i = 0; i < serviceUuids.length; i++) {
                    mBluetoothGattService = gatt
                            .getService(serviceUuids[i]);
                    if (mBluetoothGattService != null) {
                        InitBledevice(i);
                        break;
                    }
                }
                // Still null here only if no listed service was found.
                if (mBluetoothGattService == null) {
                    Log.d(TAG, "Can't find valid service uuid-----");
                    disconnect();
                    Log.d(TAG, "onServicesDiscovered received: " + status);
                    // connection error
                    Message msg = handDataRecv.obtainMessage();
                    msg.arg1 = 3;
                    handDataRecv.sendMessage(msg);
                }
            } else {
                // A failed discovery posts the same code 3 but leaves the link open.
                Log.d(TAG, "onServicesDiscovered received: " + status);
                Message msg = handDataRecv.obtainMessage();
                msg.arg1 = 3;
                handDataRecv.sendMessage(msg);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            UUID strUUIDForNotifyChar = characteristic.getUuid();
            Log.i("jdoe", " strUUIDForNotifyChar "
                    + strUUIDForNotifyChar.toString());

            // The value array goes to the handler as obj, with its length in arg2.
            byte[] databuf = characteristic.getValue();
            Log.i("jdoe", "----------character read buffer_len="
                    + databuf.length + "-----------");

            // data received
            Message msg = handDataRecv.obtainMessage();
            msg.arg1 = 2;
            msg.obj = databuf;
            msg.arg2 = databuf.length;
            handDataRecv.sendMessage(msg);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // handle error
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "Send failed!!!!");
                return;
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            // Advances whatever the write status, so a failed descriptor write still moves to the
            // next characteristic.
            ++mIndex;
            Init_Mpos(mIndex);
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        // Accepts every name, so no device is filtered out.
        private boolean isNameValide(String name) {
            return true;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (!isNameValide(device.getName())) return;
            DevItem item = new DevItem(device.getName(), device.getAddress(), device.getBondState() == BluetoothDevice.BOND_BONDED, rssi);
            // Reported only while a listener is set and addDevice returns true.
            if (mScanListener != null && addDevice(item)) {
                mScanListener.onBluetoothDeviceFound(item);
            }
        }
    };
}

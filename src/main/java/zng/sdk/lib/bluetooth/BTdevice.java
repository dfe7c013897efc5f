/*
 * Drives a Bluetooth serial link over two interfaces, a BLE one (mode 2) and a classic BT2.0 one
 * (mode 1), which start() creates and which are chosen per device type and the BLE-first flag. A
 * connect first looks for a bonded device. If none is found, it either connects directly or scans
 * and bonds, and then connects shortly after bonding completes. Scan and connect attempts are
 * bounded by runnables posted on a main-looper handler; when a dual-mode device fails or times
 * out, the other interface is tried using the bits left in mConnectMode. The flags mScanning,
 * mConnecting and mConnected decide which listener callback, if any, fires when an attempt ends,
 * and send and command calls go to whichever interface mCurrentMode names.
 */
package zng.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.Set;

import zng.sdk.lib.interfaces.ConnectStateListener;
import zng.sdk.lib.interfaces.NextListener;
import zng.sdk.lib.interfaces.ScanStateListener;
import zng.sdk.lib.model.DevItem;

//----------------------------------------------------
//说明: 蓝牙串口的扫描、绑定、连接、断开、发送和接收callback的处理
//----------------------------------------------------
public class BTdevice extends CommonBTdevice
        implements ConnectStateListener, NextListener, ScanStateListener {
    // 蓝牙接口未知类型
    public static final int DEVICE_TYPE_UNKNOWN = BluetoothDevice.DEVICE_TYPE_UNKNOWN;
    // 蓝牙接口BT2.0类型
    public static final int DEVICE_TYPE_CLASSIC = BluetoothDevice.DEVICE_TYPE_CLASSIC;
    // 蓝牙接口BT4.0类型
    public static final int DEVICE_TYPE_LE = BluetoothDevice.DEVICE_TYPE_LE;
    // 蓝牙接口Dual模接口
    public static final int DEVICE_TYPE_DUAL = BluetoothDevice.DEVICE_TYPE_DUAL;

    // 扫描时长
    private static final long SCAN_PERIOD = 10000; // 10 seconds.
    /**
     * Built on the context's main looper, so the scan and connect timeout runnables and the
     * delayed post-bond connect all run on the main thread.
     */
    private Handler mHandler;
    // 接口模式位: 1 = BT2.0接口, 2 = BT4.0(BLE)接口
    // BT2.0接口
    private CBdevice mCBdev;
    // BT4.0接口
    private BLEdevice mBLEdev;
    // 蓝牙设备
    BluetoothDevice mBTdev;
    // 已绑定设备BLE接口优先标志: false, BT2.0接口优先. true, BT4.0接口接口优先. 默认BLE优先.
    boolean isBLE_first = true;
    // 是否在扫描
    boolean mScanning = false;
    // 是否在连接
    boolean mConnecting = false;
    // 是否已连接
    boolean mConnected = false;
    // 连接超时时间
    long mConnectTimeout = -1;
    // 扫描指定设备名称
    String mScanDevName = null;

    // 强制停止扫描
    private Runnable mStopScan = new Runnable() {
        // Fired after the scan time has passed. A named scan (mScanDevName set) that reaches here
        // never found its device, so it reports a connect failure. An unnamed scan reports
        // scan-over only if it was still flagged as scanning, so a scan that was already stopped
        // stays silent.
        @Override
        public void run() {
            boolean pscanning = false;
            if (mScanning) {
                // 设置扫描标志
                pscanning = mScanning;
                mScanning = false;
            }
            // 强制停止扫描
            forcestopscan();
            if ((mScanDevName != null) && (mListener != null)) {
                mListener.onBluetoothDeviceConnectFailed();
            } else if ((mListener != null) && (pscanning == true)) {
                mListener.onBluetoothDeviceScanOver();
            }
            // Cleared so a later onBluetoothDeviceFound no longer matches the old name.
            mScanDevName = null;
        }
    };

    // 强制停止连接
    private Runnable mStopConnect = new Runnable() {
        // Connect timeout. For a dual-mode device the remaining interface is tried first, with a
        // fresh timeout. Only when nothing is left to try are the flags reset, both interfaces
        // closed and the failure reported.
        @Override
        public void run() {
            boolean istry = false;
            int type = DEVICE_TYPE_UNKNOWN;
            // getType needs API 18; below that the type stays unknown, and no fallback interface
            // is tried.
            if (Build.VERSION.SDK_INT >= 18) {
                type = mBTdev.getType();
            }
            if (type == DEVICE_TYPE_DUAL) {
                istry = tryAnotherConnectMode();
            }
            if (!istry) {
                // 连接异常中止
                mConnecting = false;
                mConnected = false;
                // 强制断开
                forcedisconnect();
                // 通过回调函数通知
                if (mListener != null) {
                    // 通知连接失败标志
                    mListener.onBluetoothDeviceConnectFailed();
                }
            }
        }
    };

    // 构造函数
    public BTdevice(Context context, boolean bleisfirst) {
        super(context);
        isBLE_first = bleisfirst;
        // 初始化上下文和上层接口
        mContext = context;
        // 初始化变量
        mHandler = new Handler(context.getMainLooper());
        mScanDevName = null;
    }

    // 强制停止扫描
    /* package */ final void forcestopscan() {
        // Scanning is stopped on both interfaces, since a scan may have moved on to BT2.0.
        if (mBLEdev != null) {
            mBLEdev.stopscan();
        }
        if (mCBdev != null) {
            mCBdev.stopscan();
        }
    }

    // 强制断开
    /* package */ final void forcedisconnect() {
        // 关闭蓝牙接口
        if (mBLEdev != null) {
            // The BLE side is closed while the classic side is disconnected, so the link drops
            // whichever interface carried it.
            mBLEdev.close();
        }
        if (mCBdev != null) {
            mCBdev.disconnect();
        }
    }

    // 尝试另外的连接模式
    /* package */ final boolean tryAnotherConnectMode() {
        // Bits in mConnectMode mark interfaces not yet tried, 2 for BLE and 1 for classic, and
        // connect() clears the bit it uses. Returns true only if a new attempt was started.
        // Example: with mConnectMode 3 and BLE tried first, 1 is left, so this starts the classic
        // connect.
        boolean isTry = false;
        if ((mConnectMode & 2) != 0) {
            isTry = true;
            // 连接超时处理
            mConnecting = true;
            // A negative timeout means no limit, so no timeout runnable is posted.
            if (mConnectTimeout >= 0) {
                mHandler.postDelayed(mStopConnect, mConnectTimeout);
            }
            // 设置后续连接模式
            mConnectMode = 0;
            // mConnectMode was zeroed just above, so a second failure ends in a reported failure
            // rather than bouncing between interfaces.
            mCurrentMode = 2;
            // 尝试另一种方式连接
            mBLEdev.connect(mBTdev);
        } else if ((mConnectMode & 1) != 0) {
            isTry = true;
            // 连接超时处理
            mConnecting = true;
            if (mConnectTimeout >= 0) {
                mHandler.postDelayed(mStopConnect, mConnectTimeout);
            }
            // 设置后续连接模式
            mConnectMode = 0;
            mCurrentMode = 1;
            // 尝试另一种方式连接
            mCBdev.connect(mBTdev);
        }
        return isTry;
    }


    @Override
    public void clearCommand() {
        try {
            // Routes to the interface currently selected; if neither matches, as before start() or
            // after close(), nothing happens. Exceptions are logged and swallowed.
            if ((mCurrentMode == 2) && (mBLEdev != null)) {
                mBLEdev.clearCommand();
            } else if ((mCurrentMode == 1) && (mCBdev != null)) {
                mCBdev.clearCommand();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getCommand() {
        try {
            // Returns null when no interface matches mCurrentMode or when the call throws.
            if ((mCurrentMode == 2) && (mBLEdev != null)) {
                return mBLEdev.getCommand();
            }
            if ((mCurrentMode == 1) && (mCBdev != null)) {
                return mCBdev.getCommand();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void close() {
        // 停止扫描
        stopscanBTdevice();
        // Removed before the interfaces are released, so a pending connect timeout cannot later
        // retry or report a failure after close.
        mHandler.removeCallbacks(mStopConnect);
        // 关闭上层回调接口
        super.close();
        // 关闭蓝牙接口
        if (mBLEdev != null) {
            mBLEdev.close();
            mBLEdev = null;
        }
        if (mCBdev != null) {
            mCBdev.close();
            mCBdev = null;
        }
        // 蓝牙状态标志复位
        mScanDevName = null;
        // Each pending state is reported once: an unfinished connect as a failure and a live link
        // as a disconnect, with the flag cleared before the callback.
        if ((mConnecting) && (mListener != null)) {
            mConnecting = false;
            mListener.onBluetoothDeviceConnectFailed();
        }
        if ((mConnected) && (mListener != null)) {
            mConnected = false;
            mListener.onBluetoothDeviceDisconnected();
        }
    }

    /**
     * Returns false for a malformed address or a missing adapter. A bonded device with this
     * address is connected at once. Otherwise, when bit 1 of mMode is set and BLE is not
     * preferred, the device is bonded first and connected from onBoundStateChange. In every other
     * case the remote device is connected directly.
     */
    public boolean connectBTdeviceByAddress(String address, long timeout) {
        // 已绑定标志
        boolean bounded = false;
        // 设置扫描设备名字为空
        mScanDevName = null;
        // 检查MAC地址的有效性, 并打开蓝牙设备接口
        if ((BluetoothAdapter.checkBluetoothAddress(address) == true) && (mBluetoothAdapter != null)) {
            // 获取Bond的蓝牙设备集合
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            // 所有绑定设备的遍历, 是否已绑定
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (address.equals(device.getAddress()) == true) {
                        return connect(device, timeout);
                    }
                }
            }
            // 设备未绑定并尝试BT2.0连接
            if (((mMode & 1) != 0) && (isBLE_first != true)) {
                // Stored here because the bond path connects later, using mConnectTimeout.
                mConnectTimeout = timeout;
                bounded = connectUnBoundedBTdevice(address);
            } else {
                mBTdev = mBluetoothAdapter.getRemoteDevice(address);
                bounded = connect(mBTdev, timeout);
            }
        }
        return bounded;
    }

    // 连接设备
    final boolean connect(BluetoothDevice device, long timeout) {
        // 设置扫描设备名字为空
        mScanDevName = null;
        // 保存蓝牙设备
        mBTdev = device;
        // 保存连接超时时间
        mConnectTimeout = timeout;
        // 停止扫描
        stopscanBTdevice();
        // BT_DUAL模式下对超时的处理
        int type = DEVICE_TYPE_UNKNOWN;
        if (Build.VERSION.SDK_INT >= 18) {
            type = device.getType();
        }
        // 设置状态为正在连接
        if (mListener != null) {
            mListener.onBluetoothDeviceConnecting();
        }
        // 尝试建立连接
        Log.d("CommonBTdevice", "连接开始...");
        // The type picks the interface. LE uses only BLE and classic uses only BT2.0. Dual or
        // unknown (which includes every device below API 18) prefers BLE when isBLE_first is set
        // and BLE exists, and otherwise uses classic. Each branch clears its bit in mConnectMode
        // for tryAnotherConnectMode and sets mCurrentMode for send and command routing.
        switch (type) {
            case DEVICE_TYPE_LE:
                if (mBLEdev != null) {
                    // 连接超时处理
                    if (mConnectTimeout >= 0) {
                        mHandler.postDelayed(mStopConnect, mConnectTimeout);
                    }
                    // 设置标志
                    mConnecting = true;
                    mConnectMode &= ~2;
                    mCurrentMode = 2;
                    // 尝试连接设备
                    return mBLEdev.connect(device);
                }
                break;
            case DEVICE_TYPE_CLASSIC:
                if (mCBdev != null) {
                    // 连接超时处理
                    if (mConnectTimeout >= 0) {
                        mHandler.postDelayed(mStopConnect, mConnectTimeout);
                    }
                    // 设置标志
                    mConnecting = true;
                    mConnectMode &= ~1;
                    mCurrentMode = 1;
                    // 尝试连接设备
                    return mCBdev.connect(device);
                }
                break;
            case DEVICE_TYPE_DUAL:
            case DEVICE_TYPE_UNKNOWN:
                // With both interfaces pending (3), the timeout is split between the two attempts.
                // For example, 10000 ms gives 5000 ms to each, and tryAnotherConnectMode reuses
                // the halved value.
                if (mConnectMode == 3) {
                    // 双模情况对连接超时进行细分
                    mConnectTimeout = timeout / 2;
                }
                if ((isBLE_first == true) && (mBLEdev != null)) {
                    // 连接超时处理
                    if (mConnectTimeout >= 0) {
                        mHandler.postDelayed(mStopConnect, mConnectTimeout);
                    }
                    // 更新尝试模式
                    mConnecting = true;
                    mConnectMode &= ~2;
                    mCurrentMode = 2;
                    // 尝试连接
                    return mBLEdev.connect(device);
                }
                if (mCBdev != null) {
                    // 连接超时处理
                    if (mConnectTimeout >= 0) {
                        mHandler.postDelayed(mStopConnect, mConnectTimeout);
                    }
                    // 更新尝试模式
                    mConnecting = true;
                    mConnectMode &= ~1;
                    mCurrentMode = 1;
                    // 尝试连接
                    return mCBdev.connect(device);
                }
                break;
            default:
                break;
        }
        // 无可用接口时的处理
        if (mListener != null) {
            // Reached when the interface the device type needs was never created, so the caller
            // gets an immediate failure and false.
            mListener.onBluetoothDeviceConnectFailed();
        }
        return false;
    }

    /**
     * Looks for a bonded device with exactly this name first. Failing that, it starts a named scan
     * limited to SCAN_PERIOD; onBluetoothDeviceFound then bonds a device whose name matches
     * ignoring case, and the connect follows bonding. Returns the connect result for a bonded
     * match, true once a scan starts, and false without an adapter.
     */
    public boolean connectBTdeviceByName(String name, long timeout) {
        // 已绑定标志
        boolean start = false;
        if (mBluetoothAdapter != null) {
            // 保存连接超时时间
            mConnectTimeout = timeout;
            // 获取Bond的蓝牙设备集合
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            // 所有绑定设备的遍历, 是否已绑定
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (name.equals(device.getName()) == true) {
                        return connect(device, timeout);
                    }
                }
                // 未绑定,扫描设备
                if (start == false) {
                    start = true;
                    scanBTdevice(name, SCAN_PERIOD);
                }
            } else {
                // 未绑定,扫描设备
                start = true;
                scanBTdevice(name, SCAN_PERIOD);
            }
        }
        return start;
    }

    /**
     * Returns true whenever an adapter exists, since the scan's outcome arrives later through
     * callbacks. Devices found by this unnamed scan are only passed to the listener.
     */
    public boolean connectBTdeviceByScan(long timeout) {
        // 已绑定标志
        boolean bounded = false;
        // 设置扫描设备名字为空
        mScanDevName = null;
        // 检查蓝牙适配器是否可用
        if (mBluetoothAdapter != null) {
            bounded = true;
            scanBTdevice(null, timeout);
        }
        return bounded;
    }

    /**
     * Starts on BLE when it is preferred and present, else on classic. It clears that interface's
     * bit in mScanMode so onBluetoothDeviceScanOver can continue on the other interface. A time of
     * 0 or less posts no stop runnable. With neither interface, nothing is flagged or reported.
     */
    public void scanBTdevice(String name, long time) {
        if (mBluetoothAdapter != null) {
            // 保存扫描设备名字
            mScanDevName = name;
            // 停止扫描计时
            if (time > 0) {
                mHandler.postDelayed(mStopScan, time);
            }
            // 扫描设备
            if ((mBLEdev != null) && (isBLE_first == true)) {
                // 设置扫描标志
                mScanning = true;
                mCurrentMode = 2;
                // 扫描蓝牙设备接口
                mScanMode &= ~2;
                mCurrentMode = 2;
                mBLEdev.scan(this);
                // 通知正在搜索
                if (mListener != null) {
                    mListener.onBluetoothDeviceScaning();
                }
            } else if (mCBdev != null) {
                // 设置扫描标志
                mScanning = true;
                mCurrentMode = 1;
                // 扫描蓝牙设备接口
                mScanMode &= ~1;
                mCurrentMode = 1;
                mCBdev.scan(this);
                // 通知正在搜索
                if (mListener != null) {
                    mListener.onBluetoothDeviceScaning();
                }
            }
        }
    }

    public void stopscanBTdevice() {
        // 停止扫描
        if (mScanning) {
            try {
                // The stop runnable is cancelled only while mScanning is set, and a manual stop
                // fires no listener callback.
                mHandler.removeCallbacks(mStopScan);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 停止扫描
            if (mBLEdev != null) {
                mBLEdev.stopscan();
            }
            if (mCBdev != null) {
                mCBdev.stopscan();
            }
            // 重置扫描标志
            mScanning = false;
        }
    }

    public void disconnectBTdevice() {
        // Cancelling an attempt in progress clears mConnectMode so no fallback runs, and it fires
        // no callback. Only an established link produces onBluetoothDeviceDisconnected.
        if (mConnecting == true) {
            try {
                mHandler.removeCallbacks(mStopConnect);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mConnecting = false;
            mConnectMode = 0;
            forcedisconnect();
        }
        if (mConnected == true) {
            // 关闭蓝牙接口
            if (mBLEdev != null) {
                mBLEdev.disconnect();
            }
            if (mCBdev != null) {
                mCBdev.disconnect();
            }
            // 更新状态
            mConnected = false;
            // 通知接收机
            if (mListener != null) {
                mListener.onBluetoothDeviceDisconnected();
            }
        }
    }

    @Override
    public void send(byte[] data) {
        try {
            // Data goes only to the interface named by mCurrentMode; if none matches it is dropped
            // silently, and send errors are logged, not thrown.
            if ((mCurrentMode == 2) && (mBLEdev != null)) {
                mBLEdev.send(data);
            } else if ((mCurrentMode == 1) && (mCBdev != null)) {
                mCBdev.send(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBluetoothConnectSuccess() {
        // 清空连接方式
        mConnectMode = 0;
        // Flags change only if this object had a connect pending, but the listener hears of
        // success either way. mConnectMode was cleared above so no fallback can start afterwards.
        if (mConnecting == true) {
            try {
                mHandler.removeCallbacks(mStopConnect);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 更新标志
            mConnecting = false;
            mConnected = true;
        }
        if (mListener != null) {
            // 通知连接成功标志
            mListener.onBluetoothDeviceConnected();
        }
    }

    @Override
    public void onBluetoothConnectFailed() {
        // Captured before the reset. A failure is reported only when this object had a connect
        // pending and no fallback attempt was started.
        boolean pconnect = mConnecting;
        int type = DEVICE_TYPE_UNKNOWN;
        if (mConnecting == true) {
            try {
                mHandler.removeCallbacks(mStopConnect);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 连接标志
            mConnecting = false;
        }
        boolean istry = false;
        if (Build.VERSION.SDK_INT >= 18) {
            // mBTdev is the device last passed to connect().
            type = mBTdev.getType();
        }
        if (type == DEVICE_TYPE_DUAL) {
            istry = tryAnotherConnectMode();
        }
        // 连接状态复位通知
        mConnected = false;
        if ((pconnect == true) && (istry == false) && (mListener != null)) {
            // 通知连接失败标志
            mListener.onBluetoothDeviceConnectFailed();
        }
    }

    @Override
    public void onBluetoothDisconnected() {
        // A drop during a pending connect clears the flags silently; only the loss of an
        // established link is reported.
        boolean disconnect = mConnected;
        // 断开连接，如果异常中则清除相应标志位
        mConnecting = false;
        mConnected = false;
        if ((disconnect == true) && (mListener != null)) {
            // 通知断开连接标志
            mListener.onBluetoothDeviceDisconnected();
        }
    }

    @Override
    public void onBluetoothDeviceFound(DevItem dev) {
        // 显示配对设备
        if (mScanDevName == null || mScanDevName.isEmpty()) {
            if (mListener != null) {
                mListener.onBluetoothDeviceFound(dev);
            }
        } else if (dev.dev_name.equalsIgnoreCase(mScanDevName)) {
            if (mListener != null) {
                mListener.onBluetoothDeviceFound(dev);
            }
            // 连接扫描到的设备
            connectUnBoundedBTdevice(dev.dev_address);
        }
    }

    @Override
    public void onBluetoothDeviceScanOver() {
        // 搜索结束, 接口模式切换
        if ((mScanMode & 2) != 0) {
            mScanMode = 0;
            mCurrentMode = 2;
            // 扫描蓝牙设备接口
            mBLEdev.scan(this);
        } else if ((mScanMode & 1) != 0) {
            mScanMode = 0;
            mCurrentMode = 1;
            // 扫描对应蓝牙设备接口
            mCBdev.scan(this);
        } else {
            boolean pscanning = false;
            if (mScanning == true) {
                pscanning = mScanning;
                try {
                    mHandler.removeCallbacks(mStopScan);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mScanning = false;
            }
            if ((mScanDevName != null) && (mListener != null)) {
                mListener.onBluetoothDeviceConnectFailed();
            } else if ((mListener != null) && (pscanning == true)) {
                mListener.onBluetoothDeviceScanOver();
            }
            mScanDevName = null;
        }
    }

    @Override
    public void onBoardReadyReceiveNext() {
    }

    @Override
    public void onSDKReadyReceiveNext() {
    }

    /**
     * Must run before any scan or connect, since both interfaces stay null until here and
     * connect() then reports failure. Enables the adapter if it is off, and throws when there is
     * no adapter or enabling fails. BLE also needs API 18 and BLE support, and each interface
     * created reports its connect state back to this object.
     */
    public void start() throws Exception {
        // 检查默认的本地蓝牙设备接口
        if (mBluetoothAdapter == null) {
            throw new Exception("BlueTooth open failed!");
        }

        if (mBluetoothAdapter.isEnabled() == false) {
            if (mBluetoothAdapter.enable() == false) {
                throw new Exception("BlueTooth enable failed!");
            }
        }
        // 打开蓝牙BLE接口设备
        if ((Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) && (isSupportBLE())) {
            mBLEdev = new BLEdevice(mContext, mDataListener);
            mBLEdev.setConnectStateListener(this);
        }
        if (isSupportCB()) {
            mCBdev = new CBdevice(mContext, mDataListener);
            mCBdev.setConnectStateListener(this);
        }
    }

    /**
     * Affects only later scan and connect choices; an attempt already running keeps its interface.
     */
    public void setBLEFirst(boolean isFirst) {
        isBLE_first = isFirst;
    }

    // 连接扫描到设备
    private boolean connectUnBoundedBTdevice(String address) {
        // 已绑定标志
        boolean bounded = false;
        // 设置扫描设备名字为空
        mScanDevName = null;
        // 停止扫描设备
        stopscanBTdevice();
        // 检查蓝牙适配器是否可用, 并发起绑定
        if (mBluetoothAdapter != null) {
            // True once bonding is requested. The connect itself starts from onBoundStateChange
            // when the bond completes.
            bounded = true;
            mBTdev = mBluetoothAdapter.getRemoteDevice(address);
            boundBtdevice(mBTdev);
        }
        return bounded;
    }

    // 绑定状态变化
    @Override
    public void onBoundStateChange(int state) {
        // Bonding state drives the second half of an unbonded connect: bonding and success are
        // forwarded, and only a completed bond leads to a connect.
        switch (state) {
            case BluetoothDevice.BOND_BONDING:
                if (mListener != null) {
                    mListener.onBluetoothDeviceBounding();
                }
                break;
            case BluetoothDevice.BOND_BONDED:
                if (mListener != null) {
                    // 绑定成功标志
                    mListener.onBluetoothDeviceBoundSuccess();
                }
                // 延时0.2s后开始连接设备
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mBluetoothAdapter != null) {
                            // After the 200 ms pause, the device is fetched again from the adapter
                            // by address and connected with the timeout saved when the connect was
                            // requested.
                            mBTdev = mBluetoothAdapter.getRemoteDevice(mBTdev.getAddress());
                            connect(mBTdev, mConnectTimeout);
                        }
                    }
                }, 200);
                break;
            case BluetoothDevice.BOND_NONE:
                if (mListener != null) {
                    // 绑定失败标志
                    mListener.onBluetoothDeviceBoundFailed();
                    // A failed bond also ends the connect attempt for the held device, so the
                    // listener receives both callbacks.
                    if (mBTdev != null) {
                        // 通知连接失败
                        mListener.onBluetoothDeviceConnectFailed();
                    }
                }
                break;
            default:
                break;
        }
    }
}

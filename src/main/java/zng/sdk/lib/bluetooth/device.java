/*
 * Shared base for Bluetooth devices. A handler on the main looper receives messages posted by I/O
 * threads, with the kind in arg1. It turns them into ConnectStateListener callbacks, or appends
 * received bytes as hex to command before calling DataListener.onDataReceived. The listener then
 * reads that text with getCommand and empties it with clearCommand. The class also keeps the list
 * of devices found while scanning.
 */
package zng.sdk.lib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import zng.sdk.lib.BuildConfig;
import zng.sdk.lib.interfaces.ConnectStateListener;
import zng.sdk.lib.interfaces.DataListener;
import zng.sdk.lib.interfaces.ScanStateListener;
import zng.sdk.lib.model.DevItem;
import zng.sdk.lib.util.Util;

@SuppressLint("HandlerLeak")
public abstract class device {
	private static final String TAG = "device";
	private  DataListener mListener=null;
	private  ConnectStateListener connectCall=null;
	Context mContext;
	private ArrayList<DevItem> mLeDevices;
	ScanStateListener mScanListener;
	StringBuilder command;
	boolean mIsConnected;
	/**
	 * Created on the context's main looper, so all listener callbacks run on the main thread.
	 */
	DataReceiveHandler handDataRecv;
	BluetoothAdapter adapter;

	public static final int MESSAGE_CONNECTED = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_CONNECT_FAIL = 3;
	public static final int MESSAGE_DISCONNECTED = 4;
	
	class DataReceiveHandler extends Handler {
		public DataReceiveHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case MESSAGE_CONNECTED:
				if(connectCall!=null)
					connectCall.onBluetoothConnectSuccess();
				
				break;
			case MESSAGE_READ:
				// obj is the read buffer and arg2 the number of bytes read into it.
				String hexString=Util.bytes2HexString((byte[]) msg.obj, (int) msg.arg2);
				if (BuildConfig.DEBUG)
					Log.i("jdoe"," :"+hexString);
				// Hex text builds up across reads until clearCommand is called.
				putCommand(hexString);
				if(mListener!=null)
					mListener.onDataReceived();

				break;
			case MESSAGE_CONNECT_FAIL:
					if(connectCall!=null)
					{
						Log.d(TAG,"Connecting Fail!!!");
						connectCall.onBluetoothConnectFailed();
					}
					break;
			case MESSAGE_DISCONNECTED:
				if(connectCall!=null)
				{
					Log.d(TAG,"Disconnected!!!");
					connectCall.onBluetoothDisconnected();
				}
				break;
			}
		}
	};

	device(Context context ,DataListener listener) {
		mContext = context;
		mListener=listener;
		mIsConnected = false;
		adapter = BluetoothAdapter.getDefaultAdapter(); 
		command = new StringBuilder();
		mLeDevices = new ArrayList<DevItem>();
		handDataRecv = new DataReceiveHandler(context.getMainLooper());			
	}

	public abstract void send(byte[] data);

	public void clear() {
		mLeDevices.clear();
	}
	
	public boolean addDevice(DevItem device) {
		// contains relies on DevItem.equals, so a duplicate is not added and the method returns
		// false.
		if (mLeDevices.contains(device) == false) {
			return mLeDevices.add(device);
		}
		return false;
	}

	public int getCount() {
		return mLeDevices.size();
	}

	public void clearCommand() {
		command.delete(0, command.length());
	}

	public void putCommand(String str) {
		command.append(str);
	}

	public String getCommand() {
		// Upper-cased so callers see the same letter case whatever the converter produces.
		return command.toString().toUpperCase();
	}

	void setConnectStateListener(ConnectStateListener callback) {
		connectCall =callback;
	}
}

/*
 * Classic Bluetooth client over an RFCOMM socket, built on the shared state of device. scan
 * registers a receiver and starts discovery, reporting each new device once to a ScanStateListener
 * until stopscan. connect opens a socket and starts a ConnectedThread, which connects, then reads
 * in a loop and posts every result to handDataRecv. send hands data to a short-lived thread that
 * writes it in chunks through the current ConnectedThread. disconnect closes that thread's socket
 * to end it.
 */
package zng.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import zng.sdk.lib.interfaces.DataListener;
import zng.sdk.lib.interfaces.ScanStateListener;
import zng.sdk.lib.model.DevItem;

public class CBdevice extends device {

	private static final String TAG = "CBdevice";
	private BluetoothRev bluetoothRev = null;
	public static final int ServerBufferSize = 200;
	/**
	 * Fixed service UUID passed to createRfcommSocketToServiceRecord in connect.
	 */
	private static final UUID S_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket mmSocket=null;
	
	/**
	 * Current connection thread, or null when there is none. connect and disconnect replace it,
	 * and SendAllData reads it when it runs.
	 */
	ConnectedThread ClientThread = null;
	
		
	public CBdevice(Context context,DataListener listener) {
		super(context ,listener);
		adapter = BluetoothAdapter.getDefaultAdapter();
    }
	
	public void close()
	{
		stopscan();
		disconnect();
	}

	public boolean connect(BluetoothDevice bt_Device) {
		
		boolean result = false;
		
		// Discovery is cancelled before connecting because an active discovery slows down a
		// connection attempt.
		if (adapter != null && adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		
      // Drops any previous connection so that only one ConnectedThread owns a socket at a time.
      disconnect();
		try {
			mmSocket = bt_Device.createRfcommSocketToServiceRecord(S_UUID);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			ClientThread = new ConnectedThread(mmSocket);
			ClientThread.start();
			// true means only that the thread started. Whether the socket connected arrives later
			// as MESSAGE_CONNECTED or MESSAGE_CONNECT_FAIL on handDataRecv. An IOException while
			// getting the streams leaves the result false.
			result = true;
		} catch (IOException connectException) {
			
		}
		return result;
	}
	
	/**
	 * Also cancels a connect still in progress by closing its socket.
	 */
	public void disconnect() {
		// Closing the socket makes the thread's blocking connect or read throw. The thread then
		// posts MESSAGE_CONNECT_FAIL or MESSAGE_DISCONNECTED and exits.
		if (mIsConnected || ClientThread != null) {
			if (ClientThread != null) {
				ClientThread.cancel();
				ClientThread = null;
			}
		mIsConnected = false;
		}
	}

	public void scan(ScanStateListener callback) {
		if(adapter!=null)
		{
			// stopscan runs first. It unregisters any earlier receiver, empties the device list so
			// devices are reported again, and nulls mScanListener, which is why the listener is
			// set after it.
			stopscan();
			mScanListener=callback;
			bluetoothRev=new BluetoothRev();
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			mContext.registerReceiver(bluetoothRev, filter);							
			adapter.startDiscovery();
		}
	}

	@Override
	public void send(byte[] data) {
		// Each call gets its own thread because chunked sending sleeps between writes and would
		// otherwise block the caller.
		new Thread(new SendAllData(data)).start();
	}

	public void stopscan()
	{
		if (adapter != null && adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		if(bluetoothRev!=null)
		{
			mContext.unregisterReceiver(bluetoothRev);
			bluetoothRev=null;
		}
		clear();
		mScanListener=null;
	}
	
	private class BluetoothRev extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = device.getName();
				String address = device.getAddress();
				
				// Short.MIN_VALUE is the result when the intent carries no RSSI extra.
				short i16Rssi = intent.getShortExtra( BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE );
				if( isNameValide(name) )
				{
					DevItem dev=new DevItem(name,address,(device.getBondState()==BluetoothDevice.BOND_BONDED ? true:false),i16Rssi);
					// addDevice returns false for a DevItem already in the list, so each device is
					// reported once per scan even if it is found again.
					if(mScanListener!=null && addDevice(dev)) 
						mScanListener.onBluetoothDeviceFound(dev);
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
		         // The receiver stays registered after discovery ends; only stopscan unregisters
		         // it.
		         if(mScanListener!=null)
		        	 mScanListener.onBluetoothDeviceScanOver();
		    }
		}
		
		/**
		 * Accepts every name, null included, so no device is filtered out.
		 */
		private boolean isNameValide(String name)
		{
			return true;
		}
	}
	
	private class SendAllData implements Runnable {

		private byte[] data = null;

		private SendAllData(byte[] data) {
			this.data = data;
		}

		@Override
		public void run() {

			try {
				// ClientThread is read when this runs, not when send was called. If no connection
				// exists by then, nothing is sent.
				if (ClientThread != null) {
					ClientThread.QppSendNextData(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private InputStream m_InputStream = null;
		private OutputStream m_OutputStream = null;
		private boolean m_IsStop = false;

		/**
		 * Rethrows the stream error so connect returns false instead of starting a thread.
		 */
		public ConnectedThread(BluetoothSocket socket) throws IOException {
			mmSocket = socket;
			try {
				m_InputStream = socket.getInputStream();
				m_OutputStream = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}

		private void sendData(byte[] data) {
			try {
				// After cancel, writes are skipped. A failing write is only printed, so callers
				// are not told.
				if (m_IsStop == false && m_OutputStream != null) {
					m_OutputStream.write(data);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Splits data into chunks of at most 200 bytes with a 20 ms pause after each. For 450
		 * bytes it writes 200, 200, then 50: three writes and about 60 ms. null logs and returns
		 * false; an empty array returns true without writing.
		 */
		public boolean QppSendNextData(byte[] data) {
			int nSentCnt = 0;
			if (data != null) {
				int nTotalCnt = data.length;
				while (nSentCnt < nTotalCnt) {

					int nMaxSentCnt = 200; 
					if (nTotalCnt - nSentCnt < 200) {
						nMaxSentCnt = nTotalCnt - nSentCnt;
					}

					byte[] sentData = new byte[nMaxSentCnt];
					System.arraycopy(data, nSentCnt, sentData, 0, nMaxSentCnt);
					sendData(sentData);
					nSentCnt += nMaxSentCnt;
					//sender delay 
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
			 Log.e(TAG, "data is empty");
			return false;
		}

		public void cancel() {
			// The flags are set before closing so the read loop and sendData stop instead of using
			// the closed socket.
			m_IsStop = true;
			mIsConnected = false;
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void run() {
			
			if (mmSocket != null) {
				try {
					Log.d(TAG, "try to connection");
					// Blocks until connected or failed. On failure, MESSAGE_CONNECT_FAIL is posted
					// and the thread ends without reading.
					mmSocket.connect();
					mIsConnected = true;
					Message msg = handDataRecv.obtainMessage();   
					msg.arg1 = MESSAGE_CONNECTED; 
					handDataRecv.sendMessage(msg);
				} catch (IOException connectException) {   
					Message msg = handDataRecv.obtainMessage();   
					msg.arg1 = MESSAGE_CONNECT_FAIL; 
					handDataRecv.sendMessage(msg);

					try {
						mmSocket.close();
					} catch (IOException closeException) {
						closeException.printStackTrace();
					}
					
					return; 
				}
			}
			
			while (!m_IsStop) {
				try { 
					// A fresh buffer is used on each pass because msg.obj is handled later on the
					// main looper. Reusing one buffer would let the next read overwrite bytes not
					// yet processed.
					byte[] buffer = new byte[2048];

					int byte_len = 0;

					if (m_InputStream != null) { 
						byte_len = m_InputStream.read(buffer);
						Message msg = handDataRecv.obtainMessage();   
						msg.arg1 = MESSAGE_READ; 
						msg.obj = buffer;
						// arg2 tells the handler how many bytes at the start of the buffer hold
						// data.
						msg.arg2 = byte_len; 
						
						handDataRecv.sendMessage(msg);
						
					} else {
						break;
					}
				} catch (Exception e) {
					// Any failure ends the connection, including the exception caused by cancel
					// closing the socket. MESSAGE_DISCONNECTED is posted, the socket is closed and
					// the loop exits.
					mIsConnected = false;

					e.printStackTrace();
					
					Message msg = handDataRecv.obtainMessage();   
					msg.arg1 = MESSAGE_DISCONNECTED; 
					handDataRecv.sendMessage(msg);
					
					try {
						mmSocket.close();
					} catch (IOException closeException) {
						closeException.printStackTrace();
					}
					
					break;
				}
			}
		}
	}

	
}

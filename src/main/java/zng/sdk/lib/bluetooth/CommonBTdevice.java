/*
 * Base for a Bluetooth device wrapper that keeps mode bit flags, turns hex command strings into
 * bytes for the subclass's send, and runs pairing. boundBtdevice starts a RequestBondThread, whose
 * constructor registers a BluetoothRev for bond-state and pairing-request broadcasts before run
 * asks BTUtil to bond. The receiver answers a pairing request from mDevice with a fixed PIN and
 * forwards each bond-state change of mDevice to onBoundStateChange. It unregisters itself once
 * bonding succeeds or fails. close, or a new boundBtdevice, cancels a pairing still in progress.
 */
package zng.sdk.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import zng.sdk.lib.interfaces.BluetoothListener;
import zng.sdk.lib.interfaces.DataListener;
import zng.sdk.lib.util.BTUtil;
import zng.sdk.lib.util.Util;

public abstract class CommonBTdevice {
	 private static final String TAG = "CommonBTdevice";
  
  public Context mContext = null;
  /**
   * Bit flags: isSupportCB tests 0x01 and isSupportBLE tests 0x02, so a value of 3 passes both.
   */
  public int mMode = 0; // supported mode
  public int mScanMode = 0;  //current scan mode
  public int mConnectMode = 0;  //current connect mode
  public int mCurrentMode = 0;  //current bt mode, connected BTmode
  
  public DataListener mDataListener = null;
  
  public BluetoothListener mListener;
  
  public BluetoothAdapter mBluetoothAdapter; 
  BluetoothDevice mDevice = null;
  
  /**
   * Index into SEND_DATA of the next command that sendNextCommand sends.
   */
  private int CURRENT_SENT_COUNT = 0;
  private String[] SEND_DATA = null;
  /**
   * Non-null only while a pairing receiver is registered. The receiver and RequestBondThread both
   * check it to know whether unregistering is still needed.
   */
  private BluetoothRev bluetoothRev=null;
  public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
  
  RequestBondThread boundthread = null;

  public CommonBTdevice(Context context){
	  mContext = context;
	  mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
  }
  
  public abstract void clearCommand();
  public abstract String getCommand();
  public abstract void send(byte[] data);
  public abstract void onBoundStateChange(int boudstate);
  
	/**
	 * data is a hex string. With needCRC it first goes through Util.getCommandCRC, and the
	 * resulting hex is converted to bytes for the abstract send.
	 */
	public void send(String data, boolean needCRC)
	{
		
		   if(needCRC)
			   send( Util.hexStringToByteArray(Util.getCommandCRC( data )));
		   else
			   send( Util.hexStringToByteArray(data));
	}
	
	private void sendNextCommand() {
		// Sends with CRC and advances the index, wrapping to 0 after the last command. With three
		// commands, sending index 2 resets the index to 0.
		send(SEND_DATA[CURRENT_SENT_COUNT], true);
		CURRENT_SENT_COUNT++;
		if (CURRENT_SENT_COUNT >= SEND_DATA.length) {
			CURRENT_SENT_COUNT = 0; 
		}
	}
	
	
	public void send(String[] commands) {
		
		// Replaces the stored list and restarts at the first command, which is sent at once.
		SEND_DATA = commands;
		CURRENT_SENT_COUNT = 0;
		
	    sendNextCommand();
	}

  
  
  public void setBTListener( BluetoothListener listener){
	  mListener = listener;
  }
  
  public int getBTMode(){
	  return mMode;
  }
  
  public boolean isSupportBLE(){
	  return  (mMode & 0x02 )!=0;
  }
  
  public boolean isSupportCB(){
	  return  (mMode & 0x01 )!=0;
  }
  
  public void setBTMode(int mode){
	  // The supported, scan and connect modes all take the new value, and the connected mode is
	  // reset to 0.
	  mCurrentMode = 0;
	  mMode = mode;
	  mScanMode = mode;
	  mConnectMode = mode;
  }
  
  public void setDataListener(DataListener listener){
	  mDataListener =  listener;
  }

  public void close(){
	 if(boundthread!=null)
	 {
		 boundthread.cancel();
		 boundthread=null;
	 }
  }
  
  public void boundBtdevice(BluetoothDevice device)
  {
	  mDevice=device;
	  // Any previous pairing is cancelled first, so only one receiver stays registered and only
	  // one bond process runs.
	  if (boundthread != null) {
		  boundthread.cancel();
		  boundthread = null;
		}
	  
	    boundthread = new RequestBondThread(mDevice);
	    boundthread.start();
  } 
  
  private class BluetoothRev extends BroadcastReceiver {
	  
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Broadcasts for other devices are ignored.
				if(mDevice.equals(device)) 
				{
					int bondstate=device.getBondState();
					switch(bondstate)
					{
					case BluetoothDevice.BOND_BONDING:
					Log.d(TAG,"正在配对......");
					break;
					case BluetoothDevice.BOND_BONDED:
					Log.d(TAG,"完成配对");
					 if(bluetoothRev!=null)
					 {
						 mContext.unregisterReceiver(this);
						 bluetoothRev=null;
					 }
					break;
					case BluetoothDevice.BOND_NONE:
					Log.d(TAG,"配对失败");
					 if(bluetoothRev!=null)
					 {
						 mContext.unregisterReceiver(this);
						 bluetoothRev=null;
					 }
					break;
					}
				    // Called for every bond state of mDevice, BOND_BONDING included. On
				    // BOND_BONDED or BOND_NONE the receiver has already been unregistered by this
				    // point.
				    onBoundStateChange(bondstate);
				}
			}else if(ACTION_PAIRING_REQUEST.equals(action))
			{
				Log.d(TAG,"输入配对Pin......");
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				try {
					if(mDevice!=null && device.equals(mDevice))
					{
						BTUtil.autoBond(mDevice.getClass(), mDevice, "0000");
						BTUtil.createBond(mDevice.getClass(), mDevice);
						BTUtil.cancelPairingUserInput(mDevice.getClass(), mDevice);
						Log.d(TAG,"取消broadcast");
						// The filter's priority of 100 lets this receiver see the ordered pairing
						// broadcast before lower-priority receivers, and aborting stops it from
						// reaching them.
						abortBroadcast();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG,"输入配对Pin出错！");
				}
			}
			}
		}
	  
	  
	  public class RequestBondThread extends Thread {

			private BluetoothDevice bt_device = null;

			public RequestBondThread(BluetoothDevice device) {
				bt_device = device;

				// Setup runs in the constructor, on the caller's thread, so the receiver is
				// registered before run starts bonding and no broadcast is missed.
				if (mBluetoothAdapter.isDiscovering())
					mBluetoothAdapter.cancelDiscovery();

				if (bluetoothRev != null) {
					mContext.unregisterReceiver(bluetoothRev);
					bluetoothRev = null;
				}

				bluetoothRev = new BluetoothRev();
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				filter.addAction(ACTION_PAIRING_REQUEST);
				filter.setPriority(100);
				mContext.registerReceiver(bluetoothRev, filter);
				Log.d("jdoe", "开始配对...");
			}
			
			public void cancel(){
				// The bond process is cancelled only while the receiver is still registered. Once
				// bonding has succeeded or failed, the receiver has cleared bluetoothRev and this
				// does nothing.
				if (bluetoothRev != null) {
					mContext.unregisterReceiver(bluetoothRev);
					bluetoothRev = null;
					try {
						Log.d("jdoe", "手工取消配对...");
						BTUtil.cancelBondProcess(bt_device.getClass(), bt_device);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG,"取消配对出错！");
					}
				}
			}

			@Override
			public void run() {
				super.run();
				Log.d("jdoe", "开始配对...");
				try {
					// Failures are only logged; the outcome reaches the subclass through
					// onBoundStateChange.
					BTUtil.autoBond(bt_device.getClass(), bt_device, "0000");
					BTUtil.createBond(bt_device.getClass(), bt_device);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG,"配对出错！");
				}
			}
		}
}

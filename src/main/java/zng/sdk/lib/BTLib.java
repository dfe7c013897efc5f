/*
 * Exposes a command API over a Bluetooth card terminal held in the static BTdevice. The
 * constructor checks which Bluetooth kinds the hardware has, builds a mode bitmask, passes it to
 * the device and registers this object as its data listener. Each cmd method clears state, records
 * the reply's action name in currentAction, fills a hex template from a Commands entry and sends
 * it. Replies come back through onDataReceived, which handles three actions here and passes all
 * others to the base class. Callers set the listener, call BTStart, connect, send commands, and
 * finish with BTStop.
 */
package zng.sdk.lib;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import zng.sdk.lib.bluetooth.BTdevice;
import zng.sdk.lib.interfaces.BluetoothListener;
import zng.sdk.lib.interfaces.DataListener;
import zng.sdk.lib.util.Commands;
import zng.sdk.lib.util.Util;

public class BTLib extends CommonLib implements DataListener {
	/**
	 * Flag of mode CB
	 */
	public static final int BT_MODE_CB = 1;
	/**
	 * Flag of mode BLE
	 */
	public final static int BT_MODE_BLE = 2;

	/**
	 * BLE support
	 */
	public static final String FEATURE_BLUETOOTH_LE = "android.hardware.bluetooth_le";

	public static final String BTLIB_TAG = "BTLib";
	
	/**
	 * Gates the Log calls that test it; it copies the build-time debug flag.
	 */
	private static boolean IS_DEBUG = BuildConfig.DEBUG;

	/**
	 * Static, so each new BTLib replaces it and every instance then drives the most recently built
	 * device.
	 */
	private static BTdevice btdevice = null;

	/**
	 * Chunk size passed to splitCommandInLength for payloads sent as several pieces.
	 */
	private int MAX_COMMAND_LENGTH = 20;
	private BluetoothListener mListener = null;
	private boolean issupport_BLE = true;
	private boolean issupport_BT = true;
	/**
	 * Action name (field 2 of the last Commands entry sent); onDataReceived compares it to pick
	 * how to parse the reply.
	 */
	private String currentAction = "";
	private BluetoothIntentReceiver btRec = null;
	private boolean listenBluetooth = false;

	/**
	 * Forwards only STATE_ON as true and STATE_OFF as false to the listener; the transitional
	 * states are ignored.
	 */
	private class BluetoothIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing extra yields ERROR, which falls to the default case and is ignored.
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_ON:
					if (mListener != null)
						mListener.onBluetoothState(true);
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					break;

				case BluetoothAdapter.STATE_TURNING_ON:
					break;
				case BluetoothAdapter.STATE_OFF:
					if (mListener != null)
						mListener.onBluetoothState(false);
					break;
				default:
					break;
				}
			}
		}
	}

	public BTLib(Context context, boolean isPermitWriteFile, boolean listenBluetooth)
			throws Exception {
		super();
		btdevice = new BTdevice(context, isPermitWriteFile);
		setNextListener(btdevice);
		this.context = context;
		// Built by OR: with both features present, MODE = 2 | 1 = 3.
		int MODE = 0;
		if (!context.getPackageManager().hasSystemFeature(
				BTLib.FEATURE_BLUETOOTH_LE)) {
			issupport_BLE = false;
		} else {
			MODE |= BT_MODE_BLE;
		}
		if (!context.getPackageManager()
				.hasSystemFeature("android.hardware.bluetooth")) {
			issupport_BT = false;
		} else {
			MODE |= BT_MODE_CB;
		}
		// Having neither feature makes the object unusable, so construction fails here.
		if (!issupport_BLE && !issupport_BT) {
			throw new Exception("no support BlueTooth!");
		}

		if (MODE == BT_MODE_BLE && !issupport_BLE) {
			btdevice.setBLEFirst(true);
		} else if (MODE == BT_MODE_CB && issupport_BLE) {
			btdevice.setBLEFirst(false);
		}
		btdevice.setBTMode(MODE);
		// Without this, incoming frames would never reach this class's onDataReceived.
		btdevice.setDataListener(this);
		this.listenBluetooth = listenBluetooth;
		// When false, state changes are only reported after the caller invokes
		// resumeListenBluetooth.
		if(listenBluetooth)
			resumeListenBluetooth();
	}

	/**
	 * Returns false when there is no device or when the adapter lookup or start throws.
	 */
	public boolean BTStart() {

		boolean result = true;
		if (btdevice != null) {
			try {
				// The receiver only reports changes, so an adapter that is already on is reported
				// here, before start.
				if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					if (mListener != null) {
						mListener.onBluetoothState(true);
					}
				}
				btdevice.start();
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Closes the device, then unregisters the receiver; btRec stays set, so a later pause simply
	 * catches and logs the failed unregister.
	 */
	public void BTStop() {
		if (btdevice != null) {
			btdevice.close();
		}
		if(btRec != null)
			try{
				context.unregisterReceiver(btRec);
			}catch(Exception e){
				e.printStackTrace();
			}
	}

	@Override
	public void cmdDetectBattery() {
		clearAll();
		// Each Commands entry is split on ';': field 2 is the action name to expect, and field 0
		// is the hex template that is sent.
		currentAction = Commands.COPMMANDS[5].split(";")[2];
		setCurrentAction(currentAction);
		btdevice.send(Commands.COPMMANDS[5].split(";")[0],
				true);
	}

	@Override
	public void cmdGetEncData(String encData) {
		clearAll();
		currentAction = Commands.COPMMANDS[13].split(";")[2];
		setCurrentAction(currentAction);
		String command = Commands.COPMMANDS[13].split(";")[0];
		// The length goes into NDNN before the payload is inserted, so payload text is never
		// touched by the NDNN replacement.
		command = command.replaceAll("NDNN", Util.intToHexForLen(encData));
		command = command.replaceAll("<DATA>", encData);
		btdevice.send(command, true);
	}

	@Override
	public void cmdGetMagCard() {
		clearAll();
		currentAction = Commands.COPMMANDS[11].split(";")[2];
		setCurrentAction(currentAction);
		btdevice.send(Commands.COPMMANDS[11].split(";")[0],
				true);
	}

	@Override
	public void cmdGetTerminalSN() {
		clearAll();
		currentAction = Commands.COPMMANDS[2].split(";")[2];
		setCurrentAction(currentAction);
		btdevice.send(Commands.COPMMANDS[2].split(";")[0],
				true);
	}

	@Override
	public void cmdGetTerminalVersion() {
		clearAll();
		currentAction = Commands.COPMMANDS[1].split(";")[2];
		setCurrentAction(currentAction);
		btdevice.send(Commands.COPMMANDS[1].split(";")[0],
				true);
	}

	@Override
	public void cmdGetTrackData(String trackData) {
		clearAll();
		currentAction = Commands.COPMMANDS[12].split(";")[2];
		setCurrentAction(currentAction);
		String command = Commands.COPMMANDS[12].split(";")[0];
		command = command.replaceAll("NDNN", Util.intToHexForLen(trackData));
		command = command.replaceAll("<DATA>", trackData);
		btdevice.send(command, true);
	}

	@Override
	public void cmdGiveUpAction() {
		clearAll();
		currentAction = Commands.COPMMANDS[4].split(";")[2];
		setCurrentAction(currentAction);
		btdevice.send(Commands.COPMMANDS[4].split(";")[0],
				true);
	}

	@Override
	public void cmdICCAccess(String accessData) {
		clearAll();
		currentAction = Commands.COPMMANDS[10].split(";")[2];
		setCurrentAction(currentAction);
		// There will be send accessData with 20 bytes length,so that will need
		// to split
		String command[] = Util.splitCommandInLength(
				Commands.COPMMANDS[10].split(";")[0], accessData,
				MAX_COMMAND_LENGTH);

		// This overload takes the array of chunks.
		btdevice.send(command);
	}

	@Override
	public void cmdICCPowerOff() {
		clearAll();
		currentAction = Commands.COPMMANDS[9].split(";")[2];
		setCurrentAction(currentAction);
		btdevice.send(Commands.COPMMANDS[9].split(";")[0],
				true);
	}

	@Override
	public void cmdICCPowerOn() {
		clearAll();
		currentAction = Commands.COPMMANDS[8].split(";")[2];
		setCurrentAction(currentAction);
		btdevice.send(Commands.COPMMANDS[8].split(";")[0],
				true);
	}

	@Override
	public void cmdICCStatus() {
		clearAll();
		currentAction = Commands.COPMMANDS[7].split(";")[2];
		setCurrentAction(currentAction);
		btdevice.send(Commands.COPMMANDS[7].split(";")[0],
				true);
	}

	@Override
	public void cmdSetSleepTimer(String timer) {
		clearAll();
		currentAction = Commands.COPMMANDS[6].split(";")[2];
		setCurrentAction(currentAction);
		String command = Commands.COPMMANDS[6].split(";")[0];
		// The timer string goes straight into TT, and no length field is rebuilt.
		command = command.replaceAll("TT", timer);
		btdevice.send(command, true);
	}

	@Override
	public void cmdSetTerminalSN(String SN) {
		clearAll();
		currentAction = Commands.COPMMANDS[3].split(";")[2];
		setCurrentAction(currentAction);
		// There will be send SN with 20 bytes length,so that will need to split
		String command[] = Util.splitCommandInLength(
				Commands.COPMMANDS[3].split(";")[0], SN,
				MAX_COMMAND_LENGTH);
		btdevice.send(command);

	}

	@Override
	public void cmdSetTransResponse(String respCode, String codeAddition) {
		clearAll();
		currentAction = Commands.COPMMANDS[14].split(";")[2];
		setCurrentAction(currentAction);
		String command = Commands.COPMMANDS[14].split(";")[0];
		// Two tag/length/value items: 8A with a fixed length 02 and respCode, then 71 with
		// codeAddition's byte count, e.g. "AABB" is 4 hex chars, so a count of 2.
		String data = "8A02" + respCode + "71"
				+ Util.intToHex(codeAddition.length() / 2) + codeAddition;
		command = command.replaceAll("NDNN", Util.intToHexForLen(data));
		command = command.replaceAll("<DATA>", data);
		btdevice.send(command, true);

	}
	
	/*
	 * 用户设备绑定
	 * **/
	public void cmdUserDeviceBound(String deviceId, String userId) {
		clearAll();
		currentAction = Commands.COPMMANDS[15].split(";")[2];
		setCurrentAction(currentAction);
		String command = Commands.COPMMANDS[15].split(";")[0];
		// Each id is prefixed by its byte count (hex chars / 2), e.g. deviceId "0A1B2C" gives a
		// count of 3.
		String deviceLen = Util.intToHex(deviceId.length() / 2);
		String userLen = Util.intToHex(userId.length() / 2);
		String data = deviceLen+deviceId+userLen+userId;

		command = command.replaceAll("NDNN", Util.intToHexForLen(data));
		command = command.replaceAll("<DATA>", data);
		btdevice.send(command, true);

	}
	/*
	 * 用户设备解绑
	 * */
	public void cmdUserDisconnect() {
		clearAll();
		currentAction = Commands.COPMMANDS[16].split(";")[2];
		setCurrentAction(currentAction);
		btdevice.send(Commands.COPMMANDS[16].split(";")[0],
				true);
	
	}
	
	/**
	 * Builds the trade-data request from the amount, three reply fields and an extra block, all in
	 * hex.
	 */
	public void cmdMposGetTradeData(String amount, String isoResp,
			String isoResp1, String isoResp2, String isoResp3, String extra) {
		clearAll();
		currentAction = Commands.COPMMANDS[17].split(";")[2];
		setCurrentAction(currentAction);
		String command = Commands.COPMMANDS[17].split(";")[0];

		String extraLen = Util.intToHex(extra.length() / 2);
		// The parse and re-format drop leading zeros ("0100" becomes "100") and throw
		// NumberFormatException for non-numeric or out-of-int input.
		String amountHex = Util.convertStringToHex(String
				.valueOf(Integer.parseInt(amount)));
		// Uses fixed byte counts instead of the lengths of isoResp..isoResp3; e.g. a 3-byte
		// amountHex and 2-byte extra give 2 + (3 + 9 + 4) + 8 = 26.
		int dataLen = extra.length() / 2
				+ (amountHex.length() / 2 + 9 + 4) + 8;
		command = command.replaceAll("NDNN", Util.longToHex(dataLen, 4));
		String data = Util.intToHex(amountHex.length() / 2) + amountHex
				+ "09" + isoResp + "04" + isoResp1 + isoResp2 + isoResp3
				+ extraLen + extra;
		command = command.replaceAll("<DATA>", data);
		btdevice.send(command, true);

	}
	
	
	
	/**
	 * Each connect variant returns the device's result, waiting at most timeout.
	 */
	public boolean connectBTdeviceByName(String name, long timeout) {
		return btdevice.connectBTdeviceByName(name, timeout);
	}

	public boolean connectBTdeviceByAddress(String address, long timeout) {
		return btdevice.connectBTdeviceByAddress(address, timeout);
	}

	public boolean connectBTdeviceByScan(long timeout) {
		return btdevice.connectBTdeviceByScan(timeout);
	}

	/**
	 * Unregistering a receiver that is not registered throws; that is caught and only logged.
	 */
	public void pauseListenBluetooth() {
		try {
			if (btRec != null)
				context.unregisterReceiver(btRec);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (IS_DEBUG) {
				Log.w(BTLIB_TAG, "Bluetooth listener is null or didn't enable.");
			}
		}
	}

	public void resumeListenBluetooth() {
		// Unregisters any earlier receiver so replacing btRec never leaves the old one registered.
		pauseListenBluetooth();
		btRec = new BluetoothIntentReceiver();
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(btRec, filter);
	}

	public void disconnectBTdevice() {
		btdevice.disconnectBTdevice();
	}

	/**
	 * Kept here for adapter-state callbacks and also handed to the device.
	 */
	public void setBTListener(BluetoothListener b) {
		mListener = b;
		btdevice.setBTListener(b);
	}

	/**
	 * Rejects a single-kind mode whose feature is missing, and a mode of 0.
	 */
	public void setBTMode(int mode) throws Exception {
		if (!context.getPackageManager().hasSystemFeature(
				BTLib.FEATURE_BLUETOOTH_LE)
				&& (mode == BT_MODE_BLE)) {
			throw new Exception("no support BLE!");
		}
		if (!context.getPackageManager()
				.hasSystemFeature("android.hardware.bluetooth")
				&& (mode == BT_MODE_CB)) {
			throw new Exception("no support Class BT!");
		}
		if (mode == 0) {
			throw new Exception("Invalid mode!!!");
		}
		if (mode == BT_MODE_BLE && !issupport_BLE) {
			btdevice.setBLEFirst(true);
		} else if (mode == BT_MODE_CB && issupport_BLE) {
			btdevice.setBLEFirst(false);
		}
		
		// A combined mode is reduced rather than rejected, e.g. 3 on hardware without BLE becomes
		// 3 & ~2 = 1.
		if (!context.getPackageManager().hasSystemFeature(
				BTLib.FEATURE_BLUETOOTH_LE)
				&& (mode & BT_MODE_BLE) != 0) {
			mode &= ~BT_MODE_BLE;
		}
		if (!context.getPackageManager()
				.hasSystemFeature("android.hardware.bluetooth")
				&& (mode & BT_MODE_CB) != 0) {
			mode &= ~BT_MODE_CB;
		}
		btdevice.setBTMode(mode);

	}

	public int getBTMode() {
		return btdevice.getBTMode();
	}

	@Override
	public void clearCommand() {
		btdevice.clearCommand();
	}

	@Override
	public String getCommand() {
		return btdevice.getCommand();
	}

	/**
	 * Called on each chunk of incoming data; returning early keeps the buffered text so the next
	 * call sees the longer frame.
	 */
	@Override
	public void onDataReceived() {
		String command = getCommand();
		if (IS_DEBUG) {
			Log.d(BTLIB_TAG, "Command received: " + command);
		}
		if (Commands.COPMMANDS[15].split(";")[2].equals(currentAction)) {
			int len = 0;
			if (command.length() >= 6) {
				// Hex chars 2–6 hold the payload byte count; the whole frame is that ×2 plus 8
				// chars, e.g. a count of 5 needs 18 chars.
				len = Util.hexToInt(command.substring(2, 6)) * 2 + 4 * 2;
			} else {
				return;
			}

			if (command.length() >= len) {
				// A CRC failure is reported through the same failure callback as a device refusal.
				if (Util.isCRCCorrect(command)) {
					Commands.getDataParameters(command);
					// Only the response message "PASS" counts as success; any other message is
					// passed to the failure callback.
					if ("PASS".equals(Commands.getResponseMessage(command))) {
						if (null != mListener) {
							mListener.onBluetoothUserDeviceBoundSuccess();
						}
					} else {
						if (null != mListener) {
							mListener
									.onBluetoothUserDeviceBoundFailed(Commands
											.getResponseMessage(command));
						}
					}

				} else {
					if (null != mListener) {
						mListener.onBluetoothUserDeviceBoundFailed(Commands
								.getCRCErrorMessage());
					}
				}

				// Resets state once a full frame has been handled, so the next reply starts fresh.
				clearAll();
			} else {
				return;
			}
		} else if (Commands.COPMMANDS[16].split(";")[2].equals(currentAction)) {
			// Wait until the length field has arrived
			if (command.length() < 6) {
				return;
			}
			// Same frame-length rule as the binding reply.
			int len = Util.hexToInt(command.substring(2, 6)) * 2 + 4 * 2;

			if (command.length() >= len) {
				if (Util.isCRCCorrect(command)) {
					Commands.getDataParameters(command);
					if ("PASS".equals(Commands.getResponseMessage(command))) {
						if (null != mListener) {
							mListener.onBluetoothUserDisconnectSuccess();
						}
					} else {
						if (null != mListener) {
							mListener
									.onBluetoothUserDisconnectFailed(Commands
											.getResponseMessage(command));
						}
					}

				} else {
					if (null != mListener) {
						mListener.onBluetoothUserDisconnectFailed(Commands
								.getCRCErrorMessage());
					}
				}

				clearAll();
			} else {
				return;
			}

		} else if (Commands.COPMMANDS[17].split(";")[2].equals(currentAction)) {
			if (IS_DEBUG) {
				Log.d("mposdev","MposTrackData ="+command);
			}
			
			int len = 0;
			if (command.length() >= 6) {
				len = Util.hexToInt(command.substring(2, 6)) * 2 + 4 * 2;
			} else {
				return;
			}

			if (command.length() >= len) {
				if (Util.isCRCCorrect(command)) {
					Log.d("mposdev","TrackData is finiash?????");
					// A frame that is complete and has a correct CRC may still be one packet of
					// several.
					if (Util.isPackageFinished(command)) {
						Log.d("mposdev","TrackData is finiash!!");
						String paramData = Commands.getDataParameters(command);
						// paramData layout in hex chars: count, isoResp, count, isoResp1, count,
						// isoResp2, a 1-byte serialid, count, isoResp3, with returnCode read from
						// the last 2 chars.
						if(paramData.length()>1){
							int index = Util.convertHexStringToInt(paramData
									.substring(0, 2));
							// Each check keeps the next substring in range and rejects negative
							// counts; e.g. counts 2, 1, 1, 1 need at least 2·2 + 10 + 2 + 2 + 2 =
							// 20 chars.
							boolean valid = index >= 0
									&& paramData.length() >= index * 2 + 4;
							int index1 = valid ? Util.convertHexStringToInt(paramData
									.substring(index * 2 + 2, index * 2 + 4)) : 0;
							valid = valid && index1 >= 0
									&& paramData.length() >= index * 2 + 6 + index1 * 2;
							int index2 = valid ? Util.convertHexStringToInt(paramData
									.substring(index * 2 + 4 + index1 * 2, index * 2
											+ 6 + index1 * 2)) : 0;
							valid = valid && index2 >= 0
									&& paramData.length() >= index * 2 + 10 + index1 * 2 + index2 * 2;
							int index3 = valid ? Util.convertHexStringToInt(paramData
									.substring(index * 2 + 8 + index1 * 2 + index2 * 2, index * 2
											+ 10 + index1 * 2 + index2*2)) : 0;
							valid = valid && index3 >= 0
									&& paramData.length() >= index * 2 + 10 + index1 * 2 + index2 * 2 + index3 * 2;
							// A malformed payload still produces a callback, with the response
							// message and empty fields.
							if (!valid) {
								cmdCall.onMposGetTrackData(
										Commands.getResponseMessage(command), "",
										"", "","", "", "");
								clearAll();
								return;
							}

							String isoResp = paramData.substring(2, index * 2 + 2);

							String isoResp1 = paramData.substring(
									index * 2 + 4, index * 2 + 4 + index1 * 2);

							String isoResp2 = paramData.substring(
									index * 2 + 6 + index1 * 2, index * 2 + 6 + index1
											* 2 + index2 * 2);
							// serialid is the single byte between isoResp2 and isoResp3's count.
							String serialid = paramData.substring(
									index * 2 + 6 + index1 * 2 + index2 * 2, index * 2 + 8 + index1
											* 2 + index2 * 2);

							String isoResp3 = paramData.substring(
									index * 2 + 10 + index1 * 2 + index2*2, index * 2 + 10 + index1
											* 2 + index2*2 + index3*2);

							String returnCode = paramData.substring(
									paramData.length() - 2, paramData.length());

							cmdCall.onMposGetTrackData(
									Commands.getResponseMessage(command), isoResp,
									isoResp1, isoResp2,serialid, isoResp3, returnCode);
						}else{
							cmdCall.onMposGetTrackData(
									Commands.getResponseMessage(command), "",
									"", "","", "", "");
							
						}
						clearAll();
					} else {
						Log.d("mposdev","TrackData is not finiash....");
						// Drops the buffered packet but keeps currentAction, so the next packet is
						// still parsed as track data.
						clearCommand();
					}
				} else {
					// A CRC error is reported in place of the response message, with empty fields.
					cmdCall.onMposGetTrackData(
							Commands.getCRCErrorMessage(), "", "", "","", "", "");
					clearAll();
				}
			} else {
				return;
			}

		} else {
			// Replies to every other action are parsed by the base class.
			super.onDataReceived();
		}

	}

	@Override
	public boolean isStreamMode() {
		return true;
	}
}

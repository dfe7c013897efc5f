/*
 * Singleton that sits between the app and the card-reader drivers. initADX loads three QDLinkBase
 * drivers by reflection and registers headset and call-state listeners. Headset events reach
 * handsetPlug, which forwards them to the drivers and starts a DeviceStatusChecker. tSwipeCard and
 * oSwipeCard choose a driver through getCurrentDriver, block in getTrackData and report card data,
 * serial numbers and numeric codes through TransferCallback. Device status goes to CountCallback
 * instead. Selection and swipe logic share currentDriverIndex, handsetPlugState, isFirstBrush and
 * elfinNum.
 */
package com.prilalix.xqd.common.driver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.prilalix.adx.Device;
import com.prilalix.adx.OnRecvDataListener;
import com.prilalix.adx.QDLinkBase;
import com.prilalix.common.receiver.HeadsetReceiver;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DriverKeyHelper;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.callback.CountCallback;
import com.prilalix.xqd.common.callback.TransferCallback;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * [功能说明：驱动处理类] [使用方法说明：调用getDeviceNumber获取小精灵标号]
 */
public class QDDrveSo implements OnRecvDataListener {

	/**
	 * getInstance creates this on the first call; later calls return the same object and ignore
	 * their argument.
	 */
	public static QDDrveSo instance;

	public static QDDrveSo getInstance(QDPayPluginApp mainActivity) {
		if (instance == null) {
			instance = new QDDrveSo(mainActivity);
		}
		return instance;
	}

	private QDDrveSo() {
	}

	private QDDrveSo(QDPayPluginApp mainActivity) {
		this.mainActivity = mainActivity;
	}

	/** 当前小精灵设备状态 */
	private int elflnStatus = 0;

	/** 当前使用的驱动类型 */
	int currentAdxType = 0;

	HeadsetReceiver currentBroadcastReceiver;
	/** 日志TAG */
	static String TAG = "qiandaibao";
	/**
	 * 传输对象回调类
	 */
	private TransferCallback driveListener;
	/**
	 * 设备 状态监听回调
	 */
	private CountCallback elfinSatatusListener;
	/**
	 * 当前小精灵号
	 */
	private String elfinNum;
	Semaphore adxStartSemaphore = new Semaphore(1);
	/**
	 * 当前ADX设备
	 */
	private Device adxDevice = null;

	/**
	 * 以下为驱动参数
	 */
	private String[] adxDriverCalssNameList = new String[] {
			"com.prilalix.adx.t26.QDLink", "com.prilalix.adx.o13.QDLink",
			"com.prilalix.adx.o14.QDLink" };
	/** 对应驱动类型 */
	private String[] adxDriverTypeList = new String[] { "T", "O", "O" };
	/** 对应驱动版本 */
	private int[] adxDriverVersionList = new int[] { 26, 13, 14 };
	/** 驱动实例 */
	QDLinkBase[] adxDriverList = new QDLinkBase[] { null, null, null };
	/** 驱动对象实体 */
	public QDLinkBase qdadx;
	/** 当前驱动索引 = -1 没有找到 */
	int currentDriverIndex = -1;

	private final int HEADSET_UNKNOW = -1;
	private final int HEADSET_OUT = 0;
	private final int HEADSET_IN = 1;
	private final int HEADSET_EARPHONE = 2;

	/**
	 * 耳机插入状态 默认为否
	 */
	int handsetEarphoneState = HEADSET_OUT;
	/**
	 * 耳机插拔状态 默认为否
	 */
	int handsetPlugState = HEADSET_UNKNOW;

	/**
	 * 主程序
	 */
	QDPayPluginApp mainActivity;

	/**
	 * 是否是第一取数据 :true 重试刷卡
	 */
	private boolean isFirstBrush = true;

	/**
	 * 判断驱动是否初始化
	 */
	private boolean isInitADX = false;
	/** 设备是否在输入密码页面上 */

	private boolean onPasswordView = false;

	/**
	 * 是否在接收数据中
	 */
	private boolean onReceiveData = true;

	/**
	 * 得到设备状态
	 */
	public void getAdxStatus() {
		CommonUtils.logMessage("设备状态检测方法--开始--handsetPlugState:"
				+ handsetPlugState);

		new DeviceStatusChecker(this).start();
	}

	/**
	 * 设置状态
	 * 
	 * @param status
	 *            设备状态
	 */
	final void setCurrentDeviceStatus(int status) {
		CommonUtils.logMessage("设置状态：" + status);
		if (this.elfinSatatusListener != null) {
			elfinSatatusListener.onCount(status);
		} else {

			CommonUtils.logMessage("elfinSatatusListener==null");
		}

		// Status 4 is stored as 2 and every other value unchanged, while the listener still
		// receives the raw value.
		setElflnStatus(status == 4 ? 2 : status);

	}

	public int getCurrentAdxType() {
		return currentAdxType;
	}

	private boolean isUsefulNum(String serialNumber) {
		// Null or empty input returns false. Otherwise the first character must be an ASCII digit
		// or letter, so "A12" passes and "-12" fails.
		return !"".equals(serialNumber)
				&& serialNumber != null
				&& ((serialNumber.charAt(0) >= '0' && serialNumber.charAt(0) <= '9')
						|| (serialNumber.charAt(0) >= 'a' && serialNumber
								.charAt(0) <= 'z') || (serialNumber.charAt(0) >= 'A' && serialNumber
						.charAt(0) <= 'Z'));
	}

	/**
	 * 根据类型获取对应的驱动类
	 * 
	 * @param Type
	 *            驱动类型
	 * @param Version
	 *            驱动版本
	 * @return 对应的驱动，没有找到时为 null
	 */
	public QDLinkBase getCurrentDriver(String Type, int Version) {
		QDLinkBase result = null;
		// Linear search for an exact type-and-version match; with no match it returns null and
		// leaves the active driver running.
		for (int i = 0; i < adxDriverCalssNameList.length; i++) {
			if (adxDriverTypeList[i].equals(Type)
					&& adxDriverVersionList[i] == Version) {
				// Requires initAdxDriver to have filled the matched slot. Switching drivers stops
				// and releases the old one before starting the new one, and a repeat match starts
				// the same driver again.
				if (currentDriverIndex >= 0) {
					if (currentDriverIndex != i) {
						adxDriverList[currentDriverIndex].stop();
						adxDriverList[currentDriverIndex].release();
						currentDriverIndex = i;
						adxDriverList[i].setApduType(1);
						adxDriverList[i].start();
					} else {
						adxDriverList[i].start();
						adxDriverList[i].setApduType(1);
					}
				} else {
					currentDriverIndex = i;
					adxDriverList[i].setApduType(1);
					adxDriverList[i].start();
				}
				result = adxDriverList[i];
				break;
			}
		}
		return result;
	}

	public void getDeviceNumber() {
		String serialNumber;

		// Requires a "T" driver for the selected version, because qdadx is dereferenced without a
		// null check.
		qdadx = getCurrentDriver("T", DriverKeyHelper.selectedVersion);
		serialNumber = qdadx.getSID(null);
		if (serialNumber != null) {
			// Uppercases the string and removes every F, so "12ab3fff" becomes "12AB3".
			serialNumber = serialNumber.toUpperCase().replaceAll("F", "");

			if (driveListener != null) {
				driveListener.onMessage(serialNumber);
			}
		} else {
			if (driveListener != null) {
				driveListener.onMessage("");
			}
		}
	}

	/**
	 * @return the driveListener
	 */
	public TransferCallback getDriveListener() {
		return driveListener;
	}

	/**
	 * @return the elfinNum
	 */
	public String getElfinNum() {
		return elfinNum;
	}

	/**
	 * @return the elfinSatatusListener
	 */
	public CountCallback getElfinSatatusListener() {
		return elfinSatatusListener;
	}

	/**
	 * @return the elflnStatus
	 */
	public int getElflnStatus() {
		return elflnStatus;
	}

	/**
	 * 加密数据
	 */
	public String getEncrypt(String cardNum, String money, String serviceCode,
			String Transtype) {
		CommonUtils.logMessage("getEncrypt:");
		String qrcode = "";
		// Returns an empty string until a swipe method has selected a driver.
		if (qdadx != null) {
			qrcode = qdadx.getEncData(cardNum, money, serviceCode, Transtype);
		}
		return qrcode;
	}

	/**
	 * @return the handsetPlugState
	 */
	public int getHandsetPlugState() {
		return handsetPlugState;
	}

	public String getTerminalno(String serialNumber) {

		String pos_id = "";
		return pos_id;
	}

	/**
	 * 耳机插拔监听
	 * 
	 * @param type
	 *            插拔状态
	 */
	public void handsetPlug(int type) {
		// Every loaded driver is told first, whatever the state.
		for (int i = 0; i < adxDriverList.length; i++) {
			if (adxDriverList[i] != null) {
				adxDriverList[i].setHandsetPlug(type);
			}
		}
		// Any non-negative type, including 0 for unplugged, resets isFirstBrush and rechecks
		// status; only a negative type stops the active driver.
		if (type >= 0) {
			isFirstBrush = true;
			getAdxStatus();
		} else {
			if (currentDriverIndex >= 0) {

				adxDriverList[currentDriverIndex].stop();
				currentDriverIndex = -1;
			}
		}
	}

	/**
	 * 监听电话
	 */
	class PhoneCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			super.onCallStateChanged(state, incomingNumber);

			// Drivers are told about the call state before the state is logged.
			callHandle(state);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				CommonUtils.logWithTag("ADX", "CALL_STATE_IDLE");
				// 手机通话结束
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				CommonUtils.logWithTag("ADX", "CALL_STATE_OFFHOOK");
				// 手机通话时
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				CommonUtils.logWithTag("ADX", "CALL_STATE_RINGING");
				// 手机来电时
				break;
			}
		}
	}

	public void callHandle(int state) {
		for (int i = 0; i < adxDriverList.length; i++) {
			if (adxDriverList[i] != null) {
				adxDriverList[i].callHandler(state);
			}
		}
	}

	/**
	 * 初始化Adx
	 */
	public void initADX() {
		this.isInitADX = true;
		// An existing Device is reused when initADX runs again.
		if (this.adxDevice == null) {
			this.adxDevice = new Device();
		}
		// A driver load failure is only logged; the receiver and phone listener are still
		// registered.
		if (initAdxDriver()) {
			CommonUtils.logWithTag(TAG, "OK!");
		} else {
			CommonUtils.logWithTag(TAG, "Error!");
		}
		if (this.mainActivity != null) {
			// 注册移除监听
			currentBroadcastReceiver = new HeadsetReceiver();
			currentBroadcastReceiver.setListener(new HeadsetPlugHandler(this));
			IntentFilter headsetIntentFilter = new IntentFilter();
			headsetIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			headsetIntentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);

			// The receiver is registered at the highest priority a filter can carry.
			headsetIntentFilter.setPriority(Integer.MAX_VALUE);
			CommonUtils.logMessage("注册广播");
			mainActivity.registerReceiver(currentBroadcastReceiver,
					headsetIntentFilter);
			TelephonyManager tpmg = (TelephonyManager) mainActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			tpmg.listen(new PhoneCallListener(), PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	/**
	 * 初始化驱动类
	 * 
	 * @return 是否全部初始化成功
	 */
	public boolean initAdxDriver() {
		boolean result = true;
		try {
			// Stops at the first class that fails. Earlier slots stay filled, later ones stay
			// null, and false is returned. The static getInstance(Context) is invoked with the app
			// as its argument.
			for (int i = 0; i < adxDriverCalssNameList.length; i++) {
				Class<?> driverClass = Class
						.forName(adxDriverCalssNameList[i]);
				Method getInstanceMethod = driverClass.getDeclaredMethod(
						"getInstance", Context.class);
				adxDriverList[i] = (QDLinkBase) getInstanceMethod.invoke(
						driverClass, mainActivity);
			}
			return result;
		} catch (Exception e) {
			CommonUtils.logWithTag(TAG, "e:" + e.getMessage());
			result = false;
			return result;
		}
	}

	/**
	 * @return the isFirstBrush
	 */
	public boolean isFirstBrush() {
		return isFirstBrush;
	}

	/**
	 * @return the isInitADX
	 */
	public boolean isInitADX() {
		return isInitADX;
	}

	/**
	 * 设备是否处于密码输入界面 true: 处于密码输入界面 false:不处于密码输入界面
	 */
	public boolean isOnPasswordView() {
		return onPasswordView;
	}

	/**
	 * 判断是否在接收数据中
	 * 
	 * @return the onReceiveData true: 正在接收数据 false： 停止接收数据
	 */
	public boolean isOnReceiveData() {
		return onReceiveData;
	}

	/**
	 * 单向刷卡线程
	 */
	public void oSwipeCard() {

		CommonUtils.logMessage("获取单向刷卡驱动 ");
		String cardNum = "";

		qdadx = getCurrentDriver("O", DriverKeyHelper.selectedVersion);

		if (qdadx != null) {
			// tmpSampleRateInHz starts at 0 and sampleRateInHz at 8000, so the driver is released
			// on the first call. After that it is released only if sampleRateInHz changes.
			if (tmpSampleRateInHz != sampleRateInHz) {
				qdadx.release();
			}
			tmpSampleRateInHz = sampleRateInHz;

			byte state = qdadx.getStatus();

			CommonUtils.logWithTag(TAG, "单向设备状态 adx.getStatus():" + state);
			// 设备在线
			if (state > 0) {
				CommonUtils.logWithTag(TAG, "单向设备-等待刷卡！！");
				qdadx.setOnRecvDataListener(this);
				CommonUtils.logWithTag(TAG, "调用刷卡函数开始");

				if (android.os.Build.MODEL.equalsIgnoreCase("GT-I9505")) {
					qdadx.setBstd(0.005);
				}
				String trackData = qdadx.getTrackData(-1L); // 获取刷过卡的数据
				CommonUtils.logWithTag(TAG, "调用刷卡函数结束");
				qdadx.setOnRecvDataListener(null);
				CommonUtils.logWithTag(TAG, "单向trackData received");
				// More than four characters counts as a swipe; shorter data falls to the retry
				// branch below.
				if (trackData.length() > 4) {
					if (driveListener != null) {
						driveListener.onStatus(trackData, state);
					}
					String serialNumber = qdadx.getSID(trackData);
					// If the driver yields no serial number, the one set through setElfinNum is
					// used.
					if (serialNumber == null) {
						serialNumber = elfinNum;
					}

					CommonUtils.logWithTag(TAG, "单向serialNumber:"
							+ serialNumber);
					if (isUsefulNum(serialNumber)) {
						if (driveListener != null) {
							driveListener.onMessage(serialNumber);
						}

						// Entry 0 is taken as the public key and entry 1 as the private key; code
						// 12 is sent when the list is empty or either key is empty.
						List<String> secretKeys = DriverKeyHelper
								.getSecretKeys(mainActivity, serialNumber);
						if (!secretKeys.isEmpty()) {
							// 公钥
							String publicKey = secretKeys.get(0);
							CommonUtils.logWithTag(TAG, "publicKey loaded");
							// 私钥
							String privateKey = secretKeys.get(1);
							CommonUtils.logWithTag(TAG, "privateKey loaded");

							if (!"".equals(publicKey)
									&& !"".equals(privateKey)) {
								cardNum = qdadx.getCardNumber(trackData,
										publicKey, privateKey);
								CommonUtils.logWithTag(TAG, "QDDriveSo_cardNum obtained: "
										+ (cardNum != null && !"".equals(cardNum)));

								// An empty card number sends code 3 and marks that a first attempt
								// has already been made.
								if (cardNum == null || "".equals(cardNum)) {
									// 再试下，再不对返回失败！！
									setHandleListener(3);
									isFirstBrush = false;
								} else {
									if (driveListener != null) {

										driveListener.onPacket(cardNum,
												serialNumber, "O", publicKey,
												privateKey, trackData);
									}
								}
							} else {
								setHandleListener(12);
							}

						} else {
							setHandleListener(12);
						}

					} else {
						setHandleListener(3);
					}
				} else {
					// Short but nonempty data clears isFirstBrush. Code 3 is sent only while the
					// headset is in and the driver reports it is running.
					if (trackData.length() > 0) {
						isFirstBrush = false;
					}
					CommonUtils.logMessage("^^^^^^^^^^^^^^^" + isFirstBrush);
					if (handsetPlugState == HEADSET_IN
							&& qdadx.isRuning() == true) {
						setHandleListener(3);
					}
				}
			} else {
				// With the device offline, code 13 is sent under the same headset and running
				// conditions.
				if (handsetPlugState == HEADSET_IN && qdadx.isRuning() == true) {
					setHandleListener(13);
				}
			}
		} else {
			// 没找到对应的类
			CommonUtils.logWithTag(TAG, "单向设备-无法获得对应的驱动！！");
			// Code -21 means no driver matched the "O" type for the selected version.
			setHandleListener(-21);
		}
	}

	@Override
	public void OnRecvDataNotify(int totalCount, int recvCount, String recData) {
		CommonUtils.logWithTag(TAG, "dataLen:" + totalCount + " state:"
				+ recvCount);
		if (recData != null) {
			// Same uppercase-and-strip-F step as in getDeviceNumber.
			recData = recData.toUpperCase().replaceAll("F", "");

			if (driveListener != null) {
				driveListener.onMessage(recData);
			}
		}
		CommonUtils.logMessage("dataLen:" + totalCount + " state:" + recvCount);
		// recvCount 1 marks receiving and sends 14, 3 sends 15, and -5 is passed on as -5; any
		// other value is only logged.
		if (recvCount == 1) {
			setOnReceiveData(true);

			setHandleListener(14);
		} else if (recvCount == 3) {
			CommonUtils.logWithTag(TAG, "trackData :数据接收完成");
			setHandleListener(15);
		} else if (recvCount == -5) {
			setHandleListener(-5);
		}

	}

	/**
	 * 正在关闭
	 */
	public void onDestroy() {
		CommonUtils.logMessage("QDDriveSo  onDestroy");
		// Listeners are cleared first so no further callbacks reach the app; driver release is
		// left to DriverReleaseTask.
		driveListener = null;
		elfinSatatusListener = null;
		new DriverReleaseTask(this).start();
	}

	/**
	 * 设置移动终端类型
	 * 
	 * @param currentAdxType
	 *            the currentAdxType to set
	 */
	public void setCurrentAdxType(int currentAdxType) {
		this.currentAdxType = currentAdxType;
	}

	/**
	 * @param driveListener
	 *            the driveListener to set
	 */
	public void setDriveListener(TransferCallback driveListener) {
		this.driveListener = driveListener;
	}

	/**
	 * @param elfinNum
	 *            the elfinNum to set
	 */
	public void setElfinNum(String elfinNum) {
		this.elfinNum = elfinNum;
	}

	/**
	 * @param elfinSatatusListener
	 *            the elfinSatatusListener to set
	 */
	public void setElfinSatatusListener(CountCallback elfinSatatusListener) {
		this.elfinSatatusListener = elfinSatatusListener;
	}

	/**
	 * @param elflnStatus
	 *            the elflnStatus to set
	 */
	public void setElflnStatus(int elflnStatus) {
		this.elflnStatus = elflnStatus;
	}

	/**
	 * 设置FirstBrush
	 * 
	 * @param isFirstBrush
	 *            the isFirstBrush to set
	 */
	public void setFirstBrush(boolean isFirstBrush) {
		this.isFirstBrush = isFirstBrush;
	}

	/**
	 * @param handsetPlugState
	 *            the handsetPlugState to set
	 */
	public void setHandsetPlugState(int handsetPlugState) {
		this.handsetPlugState = handsetPlugState;
	}

	/**
	 * 设置 InitADX
	 * 
	 * @param isInitADX
	 *            the isInitADX to set
	 */
	public void setInitADX(boolean isInitADX) {
		this.isInitADX = isInitADX;
	}

	/**
	 * 设置设备是否处于密码输入界面
	 * 
	 * @param onPasswordView
	 *            是否处于密码输入界面
	 */
	public void setOnPasswordView(boolean onPasswordView) {
		this.onPasswordView = onPasswordView;
	}

	/**
	 * @param onReceiveData
	 *            the onReceiveData to set
	 */
	public void setOnReceiveData(boolean onReceiveData) {
		this.onReceiveData = onReceiveData;
	}

	public void startAdxThread() {
		CommonUtils.logWithTag(TAG, "开始线程");
		// A swipe starts only when not on the password view and the plug state is exactly 1; the
		// unknown (-1) and out states both block it.
		if (!onPasswordView && handsetPlugState == HEADSET_IN) {
			new SwipeCardTask(this).start();
		} else {
			CommonUtils.logMessage("当前是在加密界面");
		}

	}

	/**
	 * 停止adx线程
	 */
	public void stopAdxThread() {
		CommonUtils.logWithTag(TAG, "停止线程");
		CommonUtils.logWithTag(TAG, "currentDriverIndex:"
				+ currentDriverIndex);
		// The driver is stopped but not released; release happens only when getCurrentDriver
		// switches to another driver or oSwipeCard sees a new rate.
		if (currentDriverIndex >= 0) {
			adxDriverList[currentDriverIndex].stop();
			currentDriverIndex = -1;
		}
	}

	/**
	 * sampleRateInHz采样率 8000
	 */
	int tmpSampleRateInHz = 0, sampleRateInHz = 8000;

	/**
	 * 双向刷卡
	 */
	public void tSwipeCard() {
		CommonUtils.logMessage("刷卡线程--双向设备 --开始");
		String cardNum = "";
		// The driver is looked up on every swipe.
		qdadx = getCurrentDriver("T", DriverKeyHelper.selectedVersion);
		if (qdadx != null) {
			// The rate type is set again on every swipe, and the fixed value 16 is what onStatus
			// receives as the state.
			qdadx.setRateType(1);
			byte state = 16;

			CommonUtils.logMessage("刷卡线程--双向设备--状态 " + state);
			CommonUtils.logWithTag(TAG, "刷卡线程--双向设备-等待刷卡！！");
			qdadx.setOnRecvDataListener(this);
			CommonUtils.logWithTag(TAG, "调用刷卡函数开始");
			String trackData = qdadx.getTrackData(-1L); // 获取刷过卡的数据
			CommonUtils.logWithTag(TAG, "调用刷卡函数开始");
			qdadx.setOnRecvDataListener(null);
			CommonUtils.logWithTag(TAG, "双向trackData received");

			if (trackData != null && trackData.length() > 4) {
				if (driveListener != null) {
					driveListener.onStatus(trackData, state);
				}
				// The serial number comes only from setElfinNum, so it must be set beforehand or
				// every swipe ends with code 3.
				String serialNumber = elfinNum;
				if (serialNumber != null && !"".equals(serialNumber)) {
					CommonUtils.logWithTag(TAG, "双向小精灵serialNumber:"
							+ serialNumber);

					if (driveListener != null) {
						driveListener.onMessage(serialNumber);
					}
					// 小精灵就没有秘钥，默认为否。

					cardNum = qdadx.getCardNumber(trackData, "", "");
					// No keys are passed; empty strings stand in for both keys.
					CommonUtils.logWithTag(TAG, "cardNumber obtained: "
							+ (cardNum != null && !"".equals(cardNum)));

					if (cardNum == null || "".equals(cardNum)) {
						setHandleListener(3);
						isFirstBrush = false;
					} else {
						if (driveListener != null) {
							driveListener.onPacket(cardNum, serialNumber, "T",
									"", "", trackData);
						}
					}

				} else {
					setHandleListener(3);

				}

			} else {
				// Unlike oSwipeCard, this branch tolerates null track data; short data clears
				// isFirstBrush and may send code 3.
				if (trackData != null && trackData.length() > 0) {
					isFirstBrush = false;
				}
				if (handsetPlugState == HEADSET_IN
						&& qdadx.isRuning() == true) {
					setHandleListener(3);
				}
			}
		} else {
			// 没找到对应的类
			CommonUtils.logWithTag(TAG, "双向设备-无法获得对应的驱动！！");
			setHandleListener(-21);
		}
	}

	final void setHandleListener(int state) {
		if (this.driveListener != null) {
			// Codes are dropped silently when no TransferCallback is set, for example after
			// onDestroy.
			this.driveListener.onCode(state);
		}
	}

}

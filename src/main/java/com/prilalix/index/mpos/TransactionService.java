package com.prilalix.index.mpos;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.net.dacaishen.R;

import com.prilalix.bluetooth.BluetoothConnector;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.Md5Util;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.bean.RequestInfo;

/**
 * Runs one mPOS session for MposConnectActivity: finds and connects the reader, starts the
 * transaction that reqType asks for (601 consume, 602 balance, 607 transfer, 608 repayment, 610
 * an amount to pay), posts what the reader reads to the backend, answers the reader with the
 * result and reports to the screen through the "com.qiadnai.xqd.intent.action.mpos.exit"
 * broadcast (its "type" and "str").
 */
public class TransactionService extends Service {

	static final String ACTION = "com.qiadnai.xqd.intent.action.mpos.exit";

	/** The reader's transaction type for the request: 1 balance, 2 consume, 5 an amount. */
	static int currentTrackType = 0;

	int reqType = 0;
	boolean firstConnect = false;
	BluetoothConnector bluetoothDevice;
	String currentSn = "";
	String currentMac = "";
	String payeeNo = "";
	String payMoney = "";
	String locationInfo = "";
	RequestInfo transBean;
	JSONObject repayJson;
	JSONObject transferJson;
	JSONObject receiptJson;

	private String payeeName = "";
	private String payeeSign = "";
	private String addInfo = "";
	private String deviceInfo = "";
	private String requestId = "";
	private String trackData = "";
	private String pinData = "";
	private final Handler handler = new ServiceHandler(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		reqType = intent.getIntExtra("reqType", 0);
		currentSn = valueOf(intent.getStringExtra("currentSn"));
		currentMac = valueOf(intent.getStringExtra("currentMac"));
		deviceInfo = valueOf(intent.getStringExtra("deviceinfo"));
		transBean = (RequestInfo) intent.getSerializableExtra("bean");
		try {
			JSONObject request = new JSONObject(valueOf(intent.getStringExtra("requestStr")));
			payeeNo = request.optString("payeeNo");
			payeeName = request.optString("payeeName");
			payeeSign = request.optString("payeeSign");
			payMoney = request.optString("payMoney");
			addInfo = request.optString("addInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqType == 602) {
			currentTrackType = 1;
		} else if (reqType == 601) {
			currentTrackType = 2;
		} else {
			currentTrackType = 5;
		}
		handler.sendEmptyMessage(0);
		if (bluetoothDevice == null) {
			bluetoothDevice = new BluetoothConnector();
			bluetoothDevice.setCallback(new TransactionMessageListener(this));
			bluetoothDevice.init(this);
			new StartConnectThread(this).start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (bluetoothDevice != null) {
			bluetoothDevice.setActive(false);
			bluetoothDevice.close();
			bluetoothDevice = null;
		}
		super.onDestroy();
	}

	private static String valueOf(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Scans for the current reader: with its MAC known it is connected at once, else the first
	 * device whose name holds the SN is. Returns how many such readers were found.
	 */
	final int scanMposDevices() {
		if (!"".equals(currentMac)) {
			new ConnectDeviceThread(this, currentMac).start();
			return 1;
		}
		List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
		if (bluetoothDevice == null || !bluetoothDevice.searchDevices(12, devices)) {
			sendIntentBroadcast("connect_error", "");
			return -1;
		}
		int found = 0;
		for (Map<String, String> device : devices) {
			String name = device.get("Name");
			if (name != null && !"".equals(currentSn) && name.contains(currentSn)) {
				if (found++ == 0) {
					currentMac = device.get("Mac");
					new ConnectDeviceThread(this, currentMac).start();
				}
			}
		}
		return found;
	}

	/** Tells MposConnectActivity what happened. */
	final void sendIntentBroadcast(String type, String str) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("str", str);
		sendBroadcast(intent);
	}

	/** Shows text as a toast from any thread. */
	final void sendMessageText(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** A failed request or an answer that can't be read: the screen hears it and the reader cancels. */
	final void sendNetworkOrDataError(boolean network) {
		String text = network ? "　网络不给力　" : "　数据异常　";
		sendMessageText(text);
		answerReader(0xBB01, 0, text);
	}

	/** An error message for the screen, and the reader ends the transaction with it. */
	final void sendErrorWithCode(String text) {
		sendMessageText(text);
		answerReader(0xBB01, 0, text);
	}

	/** Hands the backend's answer to the reader: what (0xBB..), arg1 and the text to show. */
	private void answerReader(int what, int arg1, String title) {
		if (bluetoothDevice == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = 5;
		if (title != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Title", title);
			msg.obj = map;
		}
		bluetoothDevice.handleMessage(msg);
	}

	/** The reader's notifications. */
	final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0xAA07:
			Map<?, ?> item = (Map<?, ?>) msg.obj;
			if (msg.arg1 == 1) {
				sendIntentBroadcast("connect_ok", currentSn);
			} else if (msg.arg1 == 2) {
				sendIntentBroadcast("connect_fail", currentSn);
			} else if (item != null) {
				sendIntentBroadcast("connect_break_off", currentSn);
			}
			break;
		case 0xAA00:
			// The reader answers its version once it is ready; the transaction starts then.
			if (firstConnect) {
				firstConnect = false;
				requestMposUpdate((Map<?, ?>) msg.obj);
				new DisplayAmountThread(this, currentTrackType).start();
			}
			break;
		case 0xAA01:
			trackData = (String) msg.obj;
			requestId = CommonUtils.generateUuid();
			if (reqType == 607 || reqType == 608) {
				requestCheckTransfer();
			} else {
				answerReader(0xBB03, 1, null);
			}
			break;
		case 0xAA0A:
			pinData = (String) msg.obj;
			new DispatchThread(this).start();
			break;
		case 0xAA08:
			if (msg.arg1 == 1) {
				uploadSign((byte[]) msg.obj);
			}
			break;
		case 0xAA0D:
			sendIntentBroadcast("connect_blue_boolth_close", "");
			break;
		case 0xAA03:
			sendIntentBroadcast("transer_cancel", "");
			break;
		default:
			break;
		}
	}

	private VolleyNetwork network() {
		VolleyNetwork network = VolleyNetwork.getInstance(this, getClass().getName());
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(60000);
		return network;
	}

	/** 601 and 610: the amount (for 601 the one keyed on the reader), the card and its PIN. */
	final void requestAmountPay() {
		String req = ParamBuilder.getCheckConsumeParam(this, Constants.mposName, locationInfo, currentSn,
				requestId, currentSn, payMoney, "" + currentTrackType, trackData, payeeNo, payeeName, payeeSign,
				pinData, deviceInfo, addInfo, null);
		network().sendRequest(req, new TransactionResponseListener(this), new TransactionNetworkErrorListener(this));
	}

	/** 602: the card's balance. */
	final void requestCheckQuery() {
		String req = ParamBuilder.getQueryParam(this, Constants.mposName, requestId, currentSn,
				"" + currentTrackType, trackData, locationInfo, pinData, payeeNo, payeeName, payeeSign,
				deviceInfo, "", currentSn, null);
		network().sendRequest(req, new BalanceQueryResponseListener(this), new BalanceQueryErrorListener(this));
	}

	private String transferParam(String operation, String password) {
		return ParamBuilder.getTransferParam(this, Constants.mposName, locationInfo, Constants.mposName,
				requestId, currentSn, transBean.getTransferAmount(), "" + currentTrackType, trackData, payeeNo,
				payeeName, payeeSign, password, deviceInfo, transBean.getPayeeAccount(), transBean.getPayeeName(),
				transBean.getPayeeBank(), transBean.getPayeeBankCode(), transBean.getFee(), transBean.getPhone(),
				transBean.getRemark(), operation, null);
	}

	/** 607 and 608, before the PIN: may this card pay this transfer? */
	private void requestCheckTransfer() {
		String req = transferParam("check", "");
		network().sendRequest(req, new CheckTransferResponseListener(this), new CheckTransferErrorListener(this));
	}

	/** 607 ("transfer") and 608 ("payforcreditcard") with the PIN. */
	final void requestPayment(String operation) {
		String req = transferParam(operation, pinData);
		if ("transfer".equals(operation)) {
			network().sendRequest(req, new RequestTransferResponseListener(this),
					new RequestTransferErrorListener(this));
		} else {
			network().sendRequest(req, new ConsumeResponseListener(this), new ConsumeErrorListener(this));
		}
	}

	private static boolean succeeded(JSONObject json) {
		return "1".equals(json.optString("结果"));
	}

	/**
	 * A transfer's check ("checkTransfer") lets the reader ask for the PIN; its payment
	 * ("transfer") ends on the reader and goes back to the screen.
	 */
	final void parseConsumeResult(String step, JSONObject json) {
		parseTransferResult(step, json);
	}

	/** The same for a repayment: "checkTransfer", then "repayment". */
	final void parseRepayResult(String step, JSONObject json) {
		parseTransferResult(step, json);
	}

	private void parseTransferResult(String step, JSONObject json) {
		String description = json.optString("结果描述");
		if ("checkTransfer".equals(step)) {
			answerReader(0xBB03, succeeded(json) ? 1 : 0, succeeded(json) ? null : description);
			if (!succeeded(json)) {
				sendMessageText(description);
			}
		} else {
			parseProblemResult(json);
		}
	}

	/**
	 * A transfer's or repayment's answer: the reader shows it, and the screen gets it in the page's
	 * form, as the swipe reader's result screen gives it.
	 */
	final void parseProblemResult(JSONObject json) {
		String description = json.optString("结果描述");
		answerReader(0xBB01, succeeded(json) ? 1 : 0, description);
		if (succeeded(json)) {
			sendIntentBroadcast("transer_complete", reqType == 608 ? CommonUtils.buildRemainResultJson(json)
					: CommonUtils.buildTransferResultJson(json));
		} else {
			sendMessageText(description);
		}
	}

	/** A consume's answer (601, 610): the reader shows it; 601 shows its record, 610 returns it. */
	final void parseRecordResult(JSONObject json) {
		String description = json.optString("结果描述");
		answerReader(0xBB01, succeeded(json) ? 1 : 0, description);
		if (!succeeded(json)) {
			sendMessageText(description);
		}
		if (reqType == 601) {
			sendIntentBroadcast("repay_record", "");
		} else if (succeeded(json)) {
			sendIntentBroadcast("transer_complete", json.toString());
		}
	}

	/** A balance: shown on the reader and the screen. */
	final void parseQueryResult(JSONObject json) {
		if (succeeded(json)) {
			String balance = "余额：" + json.optString("余额") + "元";
			answerReader(0xBB01, 1, balance);
			sendMessageText(balance);
			sendIntentBroadcast("connect_type", "1");
		} else {
			sendErrorWithCode(json.optString("结果描述"));
		}
	}

	/** The cardholder's signature: kept for the receipt, uploaded, and the reader goes on. */
	private void uploadSign(byte[] image) {
		String orderNo = receiptJson == null ? requestId : receiptJson.optString("客户端订单号_输出", requestId);
		File file = new File(CommonUtils.getExternalCacheDir(this), "sign_" + orderNo + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(image);
			} finally {
				out.close();
			}
			PrefsUtils.putStringPref(this, getString(R.string.sign_mpos_path) + payeeNo, file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
		String req = ParamBuilder.getSignUploadParam(Constants.mposName, payeeNo, orderNo,
				Base64.encodeToString(image, Base64.NO_WRAP));
		network().sendRequest(req, new SignResponseListener(this), new SignErrorListener(this));
		answerReader(0xBB04, 0, null);
	}

	/** Asks the backend what the reader's versions need. */
	private void requestMposUpdate(Map<?, ?> versions) {
		if (versions == null) {
			return;
		}
		String req = ParamBuilder.getMposUpdateCheckParam(this, currentSn, String.valueOf(versions.get("HV")),
				String.valueOf(versions.get("SV")), String.valueOf(versions.get("GV")));
		network().sendRequest(req, new UpdateResponseListener(this), new UpdateErrorListener(this));
	}

	/**
	 * Fetches the G2 file that the stored update list names into the cache, as
	 * "<currentSn>.txt", unless a file with its MD5 is already there; MposConnectActivity offers
	 * the update once it is.
	 */
	final void checkMposUpdate() {
		try {
			JSONObject update = new JSONObject(PrefsUtils.getStringPref(this,
					getString(R.string.mpos_update) + payeeNo, ""));
			JSONArray list = update.getJSONArray("升级列表");
			for (int i = 0; i < list.length(); i++) {
				JSONObject entry = list.getJSONObject(i);
				if ("G2".equals(entry.optString("类型"))) {
					File file = new File(CommonUtils.getExternalCacheDir(this), currentSn + ".txt");
					if (file.exists() && Md5Util.digestStream(new FileInputStream(file))
							.equalsIgnoreCase(entry.optString("MD5"))) {
						return;
					}
					Intent intent = new Intent();
					intent.setClassName(this, "com.prilalix.xqd.common.download.DownloadServiceMposG2");
					intent.putExtra("splashscreenPath", file.getPath());
					intent.putExtra("download_url", entry.optString("下载地址"));
					startService(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

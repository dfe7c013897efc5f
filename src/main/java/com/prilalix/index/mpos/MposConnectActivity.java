/*
 * Runs one card-reader (mPOS) transaction screen and returns its outcome to the caller as a
 * "response" extra. loadData reads the bound devices from preferences and picks the default
 * device's serial and MAC. It then adds the payee fields to the incoming request JSON and, unless
 * a pending upgrade shows a dialog, starts TransactionService with it. The service reports
 * progress as broadcasts, which ExitReceiver turns into integer codes posted to mainHandler. The
 * screen also shows the last stored transaction record and can print a receipt through a shared
 * Bluetooth printer, using the connected and printing flags with helper threads. loadData needs
 * payeeNo, so initViews must run before it.
 */
package com.prilalix.index.mpos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.Md5Util;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.bean.RequestInfo;
import com.prilalix.xqd.common.bean.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * Handles clicks on the refresh, print and "more" views of the record panel, plus the navigation
 * ids.
 */
public class MposConnectActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView statusImage;
	private ImageButton connectButton;
	private TextView promptText;
	private TextView statusText;

	private RelativeLayout recordLayout;

	/**
	 * Set from the second comma field of the default-device preference. It filters fail and
	 * no-device broadcasts, picks the stored upgrade record and names the local upgrade file.
	 */
	String currentSn = "";
	/**
	 * MAC of the bound device whose value2 equals currentSn. It is passed to the service and used
	 * to drop the bond on recovery.
	 */
	private String currentMac = "";
	/**
	 * The request JSON from the intent, with payeeNo, payeeName and payeeSign added in loadData.
	 */
	private String requestStr = "";
	private String deviceInfo = "";
	/**
	 * Payload from the most recent completion-type broadcast, copied into the result intent by
	 * returnResult and returnResponseAndFinish.
	 */
	private String response = "";
	/**
	 * Makes retryConnect a two-stage recovery: the first call unbonds and restarts the service,
	 * and a later call reports failure.
	 */
	private boolean recovering = false;
	private String serviceType = "";

	/**
	 * Static, so a value written by the receiver on a "connect_type" broadcast is visible to every
	 * instance of this class.
	 */
	static String connectType = "0";
	String payeeNo = "";
	private String payeeSign = "";
	private String payeeName = "";
	private RequestInfo bean = null;
	/**
	 * Read from the intent. 602 titles the screen as a balance query, 607, 608 and 610 use
	 * serviceType as the title, 607 and 608 show the transfer panel, and only 601 lets
	 * connectPrinter start a printer thread.
	 */
	int reqType = 0;
	private ArrayList<ResponseInfo> deviceList;

	/**
	 * Registered at most once from loadData and unregistered in onDestroy.
	 */
	private ExitReceiver exitReceiver;

	private RelativeLayout transferLayout;
	private TextView nameTitle;
	private TextView nameValue;
	private TextView cardLabel;
	private TextView cardValue;
	private TextView transferMoneyLabel;
	private TextView transferMoneyValue;
	private TextView transferFeeLabel;
	private TextView transferFeeValue;
	private TextView moneyLabel;
	private TextView moneyValue;

	private TextView stateText;
	private TextView moneyText;
	private TextView timeText;
	private TextView cardText;
	private TextView noRecordText;
	private RelativeLayout detailLayout;
	LinearLayout consumeDetailLayout;
	private Button refreshButton;
	ImageButton printButton;
	/**
	 * JSON for the default printer, read for the keys 打印机名字 and 打印机地址. It is empty when no printer
	 * is set.
	 */
	private String bluetoothInfo;
	/**
	 * True from the moment a print is requested. A second print tap then shows a notice instead of
	 * starting another job.
	 */
	private boolean printing;

	/**
	 * Scaled signature image from signBitmapLoad. A receipt includes the 持卡人签名 row only while this
	 * is non-null.
	 */
	private Bitmap signBitmap;
	private JSONObject repayResponse;

	/**
	 * stopTransactionService runs first so the reader session ends. cancelAndReturn then sets the
	 * cancel result and finishes.
	 */
	private void exitActivity() {
		stopTransactionService();
		cancelAndReturn();
		finish();
	}

	private boolean isPrinting() {
		return printing;
	}

	/**
	 * Printer-side handler, created in initPrinter. It is null until initViews has run, and
	 * onClick and onActivityResult dereference it.
	 */
	Handler handler;
	com.prilalix.userinfo.bluetooth.BluetoothPrinter printerManager;
	/**
	 * Whether the printer is connected. onClick and showRepayRecord read it to choose between
	 * connecting first and printing directly.
	 */
	boolean connected;

	/**
	 * Prints the receipt stored under the print-data key for this payee. The JSON holds an array
	 * string under 结果列表 with title/content rows. A title of "-" prints a dashed separator, and an
	 * empty title prints the content followed by blank feed lines. 持卡人签名 prints the signature
	 * bitmap when one is loaded, 持卡人存根 prints the title alone, and any other title prints "title:
	 * content". A JSON error logs and stops at that row, while rows already sent stay printed. An
	 * empty preference fails at parsing, so nothing is printed.
	 */
	final void printTransactionReceipt() {
		String printstr = PrefsUtils.getStringPref(this, getString(R.string.mpos_print_data) + payeeNo, "");
		CommonUtils.logMessage("打印小票：" + printstr);
		JSONObject jsobj = null;
		JSONArray ja = null;
		try {
			jsobj = new JSONObject(printstr);
			ja = new JSONArray(jsobj.getString("结果列表"));
			printerManager.printText("\n交易凭证 \n", 0, 14, 13, 15, 4, 6);
			printerManager.printText("\n", 0, 14, 13, 3, 5);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject object = (JSONObject) ja.get(i);
				// getString throws JSONException when a row has no title, which ends the loop
				// through the catch below.
				if ("-".equals(object.getString("title"))) {
					printerManager.printText("\n--------------------", 14, 13);
				} else if ("".equals(object.getString("title"))) {
					printerManager.printText("\n" + object.getString("content"), 14, 13);
					printerManager.printText("\n", 14, 13);
					printerManager.printText("\n", 0, 14, 13);
					printerManager.printText("\n", 14, 13);
					printerManager.printText("\n", 14, 13);
				} else if ("持卡人签名".equals(object.getString("title"))) {
					if (signBitmap != null) {
						printerManager.printText("\n" + object.getString("title") + "：\n", 14, 13);
						printerManager.printBitmap(signBitmap);
					}
				} else if ("持卡人存根".equals(object.getString("title"))) {
					printerManager.printText("\n" + object.getString("title"), 14, 13);

				} else {
					printerManager.printText("\n" + object.getString("title") + ": " + object.getString("content"), 14, 13);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			CommonUtils.logMessage("打印Json 解析" + e1.toString());
		}
	}

	final void stopTransactionService() {
		stopService(new Intent(this, TransactionService.class));
	}

	/**
	 * Shows the success icon and asks the user to operate the reader, naming the connected serial.
	 */
	final void showConnectSuccess() {
		statusImage.setBackgroundResource(R.drawable.xcs_mpos_consume_connect_state_suc);
		statusText.setTextSize(20);
		statusText.setText("请在mPOS上操作");
		promptText.setText("连接成功 " + currentSn);
	}

	/**
	 * Shows the failure icon and the serial again, and makes the connect button visible so the
	 * user can retry.
	 */
	final void showConnectFail() {
		statusImage.setBackgroundResource(R.drawable.xcs_mpos_consume_connect_state_fail);
		connectButton.setVisibility(View.VISIBLE);
		statusText.setTextSize(14);
		statusText.setText("mPOS编号：" + currentSn);
		promptText.setText("连接失败，请确认mPOS已开机并在连接范围内");
	}

	/**
	 * The cast needs the xcs_mpos_connect_anima resource to be an animation list, otherwise it
	 * throws ClassCastException. The connect button is hidden while the attempt runs.
	 */
	final void showConnecting() {
		statusImage.setBackgroundResource(R.drawable.xcs_mpos_connect_anima);
		AnimationDrawable drawable = (AnimationDrawable) statusImage.getBackground();
		drawable.start();
		connectButton.setVisibility(View.GONE);
		statusText.setTextSize(20);
		statusText.setText("正在连接mPOS");
		promptText.setText("请确保" + currentSn + "设备已开机");
	}

	/**
	 * Created on the main looper, so the codes posted by ExitReceiver are handled on the UI
	 * thread, where the status views can be changed.
	 */
	Handler mainHandler = new ConnectHandler(this, Looper.getMainLooper());

	/**
	 * Returns true only when it has shown the upgrade dialog, and loadData then skips starting the
	 * service. A stored record must name currentSn. With a G2 entry in 升级列表, the file
	 * <cacheDir>/<sn>.txt must exist and its MD5 must match, case-insensitively, to show the
	 * dialog. A mismatch clears the record and deletes the file, so the transaction goes ahead. A
	 * record for currentSn with no G2 entry also shows the dialog. An empty preference, another
	 * serial, a missing file or a parse error returns false.
	 */
	private boolean checkUpdate() {
		String updateStr = PrefsUtils.getStringPref(this, getResources().getString(R.string.mpos_update) + payeeNo,
				"");
		boolean containsUpdate = false;
		String md5Sign = "";
		if (!"".equals(updateStr)) {
			try {
				JSONObject updateObject = new JSONObject(updateStr);
				if (updateObject.getString("currentSn").equals(currentSn)) {
					if (updateObject.has("升级列表")) {
						JSONArray array = updateObject.getJSONArray("升级列表");
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								// With several G2 entries, the MD5 of the last one is the one
								// compared.
								if ("G2".equals(obj.getString("类型"))) {
									containsUpdate = true;
									md5Sign = obj.getString("MD5");
								}
							}
						}
					}
					if (containsUpdate) {
						String path = CommonUtils.getExternalCacheDir(this) + "/" + currentSn + ".txt";
						File file = new File(path);
						if (file.exists()) {
							try {
								String md5Local = Md5Util.digestStream(new FileInputStream(file));
								// An empty local digest skips both branches, leaving the record
								// and file as they are.
								if (!"".equals(md5Local)) {
									if (md5Local.equalsIgnoreCase(md5Sign)) {
										showUpgradeDialog();
										return true;
									} else {
										PrefsUtils.putStringPref(this, getResources().getString(R.string.mpos_update)
												+ payeeNo, "");
										CommonUtils.deleteFileOnExit(this, path);
									}
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					} else {
						showUpgradeDialog();
						return true;
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return false;
	}

	private void showUpgradeDialog() {
		DialogUtils.showAlert(this, "提示", "mPOS需要升级", "确定", "取消", new ConnectCallback(this), true);
	}

	/**
	 * Passes the same request bean on. It finishes so that Back from the update screen does not
	 * return here.
	 */
	final void goToUpdateActivity() {
		Intent intent = new Intent(MposConnectActivity.this, MposUpdateConnectActivity.class);
		intent.putExtra("bean", bean);
		startActivity(intent);
		finish();
	}

	/**
	 * In the default branch the record panel is also filled with queryFlag true. That fills the
	 * views but never triggers the automatic receipt print.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);

		if (reqType == 602) {
			actionBar.setTitle("查余额");
		} else if (reqType == 607 || reqType == 608 || reqType == 610) {
			actionBar.setTitle(serviceType);
		} else {
			actionBar.setTitle("刷卡");
			showRepayRecord(true);
		}
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * Returns true when no device response is stored. Otherwise it returns true unless there is
	 * exactly one mPOS entry and no other bound devices. For example, 1 mPOS and 0 others gives
	 * false and an empty menu, while 2 mPOS, or 0 mPOS, gives true.
	 */
	private boolean hasBoundDevice() {
		String response = PrefsUtils.getStringPref(
				getBaseContext(),
				getBaseContext().getResources().getString(R.string.device_response) + payeeNo, "");
		boolean hasMposDevice = false;
		boolean hasXjlDevice = false;

		if (!"".equals(response)) {
			ArrayList<ResponseInfo> tempList = new ArrayList<ResponseInfo>();
			tempList = CommonUtils.getMposBindList(response);

			ArrayList<String> xjltempList = new ArrayList<String>();
			xjltempList = CommonUtils.getXiaoJingLingBindList(response);

			if (tempList.size() == 1) {
				hasMposDevice = false;
			} else {
				hasMposDevice = true;
			}

			if (xjltempList.size() == 0) {
				hasXjlDevice = false;
			} else {
				hasXjlDevice = true;
			}

			if (hasMposDevice || hasXjlDevice) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * getRemoteDevice rejects a malformed MAC, such as an empty currentMac, with an exception.
	 * That exception, and any from the reflective call, is only logged.
	 */
	private void removeBondedDevice() {
		BluetoothAdapter mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
		try {
			BluetoothDevice btDev = mBlueAdapter.getRemoteDevice(currentMac);
			if (btDev.getBondState() == BluetoothDevice.BOND_BONDED)
				removeBond(btDev);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Hands the service everything it needs for one session: the request, bean, type, serial, MAC
	 * and device-info JSON.
	 */
	final void startTransactionService() {
		Intent intent = new Intent(this, TransactionService.class);
		intent.putExtra("requestStr", requestStr);
		intent.putExtra("bean", bean);
		intent.putExtra("reqType", reqType);
		intent.putExtra("currentSn", currentSn);
		intent.putExtra("currentMac", currentMac);
		intent.putExtra("deviceinfo", deviceInfo);
		startService(intent);
	}

	/**
	 * First failure: toast a recovery message, drop the Bluetooth bond and restart the service,
	 * then mark recovery as used. Any later failure toasts the failure message, stops the service
	 * and shows the failed state.
	 */
	final void retryConnect() {
		if (!recovering) {
			showToast(getResources().getString(R.string.mpos_blue_tooth_recovery));
			removeBondedDevice();
			stopTransactionService();
			startTransactionService();
			recovering = true;
		} else {
			showToast(getResources().getString(R.string.mpos_blue_tooth_open_fail));
			stopTransactionService();
			showConnectFail();
		}
	}

	/**
	 * The null check matters because loadData can run again from onActivityResult, and registering
	 * a second receiver would duplicate every event.
	 */
	private void registerExitReceiver() {
		if (exitReceiver == null) {
			exitReceiver = new ExitReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.qiadnai.xqd.intent.action.mpos.exit");
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(exitReceiver, filter);
		}
	}

	/**
	 * Payee code, ticket and name are read first because later preference keys, here and in
	 * loadData, are built by appending payeeNo.
	 */
	@Override
	public void initViews() {
		payeeNo = PrefsUtils.getStringPref(getBaseContext(), getBaseContext().getString(R.string.user_code), "");
		payeeSign = PrefsUtils.getStringPref(getBaseContext(), getBaseContext().getString(R.string.user_ticket), "");
		payeeName = PrefsUtils.getStringPref(getBaseContext(), getBaseContext().getString(R.string.user_name), "");

		reqType = getIntent().getIntExtra("reqType", 0);
		statusImage = (ImageView) findViewById(R.id.xcs_mpos_consume_piv);
		connectButton = (ImageButton) findViewById(R.id.xcs_mpos_consume_connect_button);
		statusText = (TextView) findViewById(R.id.xcs_mpos_consume_connect_text);
		promptText = (TextView) findViewById(R.id.xcs_mpos_consume_connect_promt);

		recordLayout = (RelativeLayout) findViewById(R.id.xcs_mpos_rl_consume_record);
		// bluetoothInfo must be set before signBitmapLoad below, which reads the printer name from
		// it.
		bluetoothInfo = PrefsUtils.getStringPref(this, getString(R.string.default_bluetooth_device) + payeeNo, "");
		CommonUtils.logMessage("Mpos blueDeviceMac Info = " + bluetoothInfo);
		refreshButton = (Button) findViewById(R.id.btn_repay_record_fresh);
		printButton = (ImageButton) findViewById(R.id.btn_print);
		detailLayout = (RelativeLayout) findViewById(R.id.rl_repay_record_detail);
		consumeDetailLayout = (LinearLayout) findViewById(R.id.ll_consume_detail);
		// Hidden until showRepayRecord makes it visible.
		consumeDetailLayout.setVisibility(View.GONE);
		stateText = (TextView) findViewById(R.id.tv_repay_state_value);
		moneyText = (TextView) findViewById(R.id.tv_repay_money_value);
		timeText = (TextView) findViewById(R.id.tv_repay_time_value);
		cardText = (TextView) findViewById(R.id.tv_pay_info_value);
		noRecordText = (TextView) findViewById(R.id.tv_repay_record_no);
		transferLayout = (RelativeLayout) findViewById(R.id.rl_transfer_record_detail);
		transferLayout.setVisibility(View.GONE);
		nameTitle = (TextView) findViewById(R.id.tv_name_title);
		nameValue = (TextView) findViewById(R.id.tv_name_value);
		cardLabel = (TextView) findViewById(R.id.tv_card);
		cardValue = (TextView) findViewById(R.id.tv_card_value);
		transferMoneyLabel = (TextView) findViewById(R.id.tv_transfer_money);
		transferMoneyValue = (TextView) findViewById(R.id.tv_transfer_money_value);
		transferFeeLabel = (TextView) findViewById(R.id.tv_transfer_fee);
		transferFeeValue = (TextView) findViewById(R.id.tv_transfer_fee_value);
		moneyLabel = (TextView) findViewById(R.id.tv_money);
		moneyValue = (TextView) findViewById(R.id.tv_money_value);
		TextView moreText = (TextView) findViewById(R.id.tv_more);
		moreText.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		printButton.setOnClickListener(this);
		signBitmapLoad();
		initPrinter();

	}

	/**
	 * loadData calls this after bean is set. updateTransferView dereferences bean for types 607
	 * and 608.
	 */
	@Override
	public void setupViews() {
		setupActionBar();
		updateTransferView();
	}

	/**
	 * With no bound mPOS, it toasts and finishes, and nothing else runs. Otherwise it builds the
	 * device info, takes the bean and request from the intent, resolves the default device, sets
	 * up the views and receiver, and starts the service unless an upgrade is pending. If the
	 * request extra does not parse, requestStr and serviceType keep their previous values, which
	 * start empty.
	 */
	@Override
	public void loadData() {
		deviceList = new ArrayList<ResponseInfo>();

		String response = PrefsUtils.getStringPref(getBaseContext(),
				getResources().getString(R.string.device_response) + payeeNo, "");
		deviceList = CommonUtils.getMposBindList(response);
		if (deviceList.size() <= 0) {
			showToast("请先绑定mPOS");
			finish();
		} else {
			deviceInfo = CommonUtils.buildDeviceInfoJson(this);

			// The bean is replaced only when the extra is present, so a re-run keeps the earlier
			// one.
			if (getIntent().getSerializableExtra("bean") != null) {
				bean = (RequestInfo) getIntent().getSerializableExtra("bean");
			}
			String requestExtra = getIntent().getStringExtra("requestStr");
			CommonUtils.logMessage("requestStr:" + requestExtra);

			try {
				JSONObject object = new JSONObject(requestExtra);
				if (object.has("serviceType")) {
					serviceType = object.getString("serviceType");
				}
				object.put("payeeNo", payeeNo);
				object.put("payeeName", payeeName);
				object.put("payeeSign", payeeSign);
				requestStr = object.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Must come before checkUpdate and startTransactionService, which both use currentSn
			// and currentMac.
			loadDefaultDevice();

			setupViews();
			registerExitReceiver();

			if (!checkUpdate()) {
				startTransactionService();
			}
		}

	}

	/**
	 * The preference holds comma-separated text, and the serial is its second field: "x,SN123"
	 * gives SN123. A value with a single field leaves currentSn unchanged. The MAC comes from the
	 * matching device's value3. If several devices match, the last one wins, and if none matches,
	 * currentMac stays as it was.
	 */
	private void loadDefaultDevice() {
		String deviceSN = PrefsUtils.getStringPref(getBaseContext(), getString(R.string.bind_deivce_default)
				+ payeeNo, "");
		if (deviceSN != null && !"".equals(deviceSN)) {
			String[] temp = deviceSN.split(",");
			if (temp.length > 1)
				currentSn = temp[1];
			for (ResponseInfo device : deviceList) {
				if (currentSn.equals(device.getValue2())) {
					currentMac = device.getValue3();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!hasBoundDevice()) {
			menu.clear();
			return true;
		}
		MenuItem item = menu.add("切换");
		item.setTitle("切换设备");
		// 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so "切换设备" always sits in the action bar.
		android.support.v4.view.MenuItemCompat.setShowAsAction(item, 2);
		item.setOnMenuItemClickListener(new BindMenuItemListener(this));
		return true;
	}

	/**
	 * Maps each "type" extra to a mainHandler code. connect_ok gives 1, connect_doing and
	 * connect_break_off give 2, connect_error -3, transer_complete 4, transer_cancel 5,
	 * repay_record 6 and connect_recovery 7. recharge_complete gives 8, the close event 9,
	 * connect_type 10 and the change event 12. connect_fail (-1) and connect_no (-4) are forwarded
	 * only when "str" equals currentSn, so events for other readers are ignored.
	 */
	private class ExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.qiadnai.xqd.intent.action.mpos.exit")) {
				String type = intent.getStringExtra("type");
				String str = intent.getStringExtra("str");
				if ("connect_ok".equals(type)) {
					mainHandler.sendEmptyMessage(1);
				} else if ("connect_doing".equals(type)) {
					mainHandler.sendEmptyMessage(2);
				} else if ("connect_fail".equals(type)) {
					if (str.equals(currentSn)) {
						mainHandler.sendEmptyMessage(-1);
					}
				} else if ("connect_no".equals(type)) {
					if (str.equals(currentSn)) {
						mainHandler.sendEmptyMessage(-4);
					}
				} else if ("connect_error".equals(type)) {
					mainHandler.sendEmptyMessage(-3);
				} else if ("connect_break_off".equals(type)) {
					mainHandler.sendEmptyMessage(2);
				} else if ("transer_complete".equals(type)) {
					// Stored before posting code 4, so the handler sees the payload when it runs.
					response = str;
					mainHandler.sendEmptyMessage(4);
				} else if ("transer_cancel".equals(type)) {
					mainHandler.sendEmptyMessage(5);
				} else if ("repay_record".equals(type)) {
					mainHandler.sendEmptyMessage(6);
				} else if ("connect_recovery".equals(type)) {
					mainHandler.sendEmptyMessage(7);
				} else if ("connect_type".equals(type)) {
					connectType = str;
					mainHandler.sendEmptyMessage(10);
				} else if ("connect_blue_boolth_close".equals(type)) {
					mainHandler.sendEmptyMessage(9);
				} else if ("recharge_complete".equals(type)) {
					mainHandler.sendEmptyMessage(8);
					response = str;
				} else if ("connect_blue_boolth_change".equals(type)) {
					mainHandler.sendEmptyMessage(12);
					response = str;
				}

			}
		}

	}

	/**
	 * Reads the stored consume record. Only when its 订单状态 is "0" does it take the order number and
	 * amount; otherwise both go out empty. Parse errors are swallowed and leave the values empty.
	 * The progress dialog is shown only when a record exists. The status request goes to
	 * Constants.apiUrl with a 30-second timeout, and the result or error comes back through
	 * PayResponseListener or ConnectErrorListener.
	 */
	public void queryRepayRecord() {
		String str = PrefsUtils.getStringPref(this, getString(R.string.mpos_consume_response) + payeeNo, "");
		String orderNo = "";
		String money = "";
		if (!"".equals(str)) {
			DialogUtils.showProgress(this, "加载中");
			try {
				JSONObject object = new JSONObject(str);
				if ("0".equals(object.getString("订单状态"))) {
					if (object.has("客户端订单号_输出")) {
						orderNo = object.getString("客户端订单号_输出");
					}
					if (object.has("金额_输出")) {
						money = object.getString("金额_输出");
					}
				}
			} catch (Exception e) {
			}
		} else {
			orderNo = "";
		}
		String reqStr = ParamBuilder.getConsumeStatusParam(this, Constants.mposName, orderNo, currentSn, "DDDD", ""
				+ money);
		VolleyNetwork network = VolleyNetwork.getInstance(this, getClass().getName());
		CommonUtils.logMessage("req：" + reqStr);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30 * 1000);
		network.sendRequest(reqStr, new PayResponseListener(this), new ConnectErrorListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CommonUtils.logMessage("onActivityResult:");

		// Request 100 posts code 6 to the printer handler. Request 0 is the device-switch flow.
		// change "xjl" passes that choice up and finishes. After that, isNeedFinish decides
		// between finishing and re-running loadData so a newly chosen default device is used.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			handler.sendEmptyMessage(6);
		} else if (requestCode == 0 && resultCode == RESULT_OK) {
			boolean isNeedFinish = data.getBooleanExtra("isNeedFinish", false);
			CommonUtils.logMessage("isNeedFinish = " + isNeedFinish);
			String change = data.getStringExtra("change");
			CommonUtils.logMessage("isNeedFinish = " + isNeedFinish);
			CommonUtils.logMessage("isNeedFinish = " + "change=" + change);
			if (change != null && "xjl".equals(change)) {
				Intent intent = new Intent();
				intent.putExtra("change", "xjl");
				setResult(RESULT_OK, intent);
				finish();
			}
			if (isNeedFinish) {
				finish();
			} else {
				loadData();
			}

		}

	}

	/**
	 * Shows the connecting animation right away. DelayedMessageThread then runs off the UI thread.
	 */
	public void onConnect(View view) {
		showConnecting();
		DelayedMessageThread thread = new DelayedMessageThread(this);
		thread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xqd_mpos_connection);
	}

	/**
	 * Each reference is nulled after release so that a repeated teardown does not unregister
	 * twice.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (exitReceiver != null) {
			unregisterReceiver(exitReceiver);
			exitReceiver = null;
		}

		if (printerManager != null) {
			printerManager.unregisterReceiver(this);
			printerManager = null;
		}
	}

	/**
	 * Back is intercepted so the service is stopped and a cancel result is returned instead of the
	 * default Back handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			exitActivity();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nav_btn_back) {// 返回
			exitActivity();
		} else if (v.getId() == R.id.nav_btn_right) {

		} else if (v.getId() == R.id.btn_repay_record_fresh) {// 刷新
			// Clears the stored signature path before re-querying, so a later signBitmapLoad finds
			// no path and does not reload the old image.
			PrefsUtils.putStringPref(this, getResources().getString(R.string.sign_mpos_path) + payeeNo, "");
			queryRepayRecord();
		} else if (v.getId() == R.id.tv_more) {// 查看更多
		} else if (v.getId() == R.id.btn_print) {
			// While a job is running, only a notice is shown. Otherwise the button is tinted, the
			// flag is set, and the printer handler gets code 5. It then connects first
			// (connectPrinter with true, false) or prints at once, depending on connected.
			if (isPrinting()) {
				DialogUtils.showAlert(this, "打印提示", "正在打印...，如果长时间无法打印，请检测打印机是否装纸张", null, "确定",
						new EmptyConnectCallback(this), true);
			} else {
				printButton.setBackgroundColor(getResources().getColor(R.color.clicked_button_bg));
				setPrinting(true);
				printerManager.setHandler(handler);
				handler.sendEmptyMessage(5);
				CommonUtils.logMessage("是否已经连接 ： " + connected);
				if (!connected) {
					connectPrinter(true, false);
				} else {
					printReceipt();
				}
			}
		}
	}

	void setPrinting(boolean b) {
		printing = b;
	}

	/**
	 * Synchronized on the activity, so two callers cannot start printer threads at the same
	 * moment. For any reqType other than 601 it does nothing, so no printer thread is started.
	 */
	synchronized void connectPrinter(boolean isConnectDoing, boolean init) {
		Log.i("haha", "printDeviceConnect reqType = " + reqType);
		if(reqType == 601)
		{
			new PrinterInitThread(this, init, isConnectDoing).start();
		}
	}

	/**
	 * Calls BluetoothDevice's removeBond through reflection. It throws if that method is missing
	 * or the call fails, and removeBondedDevice catches this.
	 */
	private boolean removeBond(BluetoothDevice paramBluetoothDevice) throws Exception {
		return (Boolean) BluetoothDevice.class.getMethod("removeBond", new Class[0]).invoke(paramBluetoothDevice);
	}

	/**
	 * Fills the record panel from the stored consume response. 结果 "1" with 订单状态 "1" is success,
	 * 订单状态 "0" is processing and shows Refresh, and anything else is failure. On success,
	 * queryFlag false reloads the signature and, if printing is set to automatic, connects or
	 * prints. An empty record shows the no-record text, and a JSON error can leave the views
	 * partly filled.
	 */
	void showRepayRecord(boolean queryFlag) {
		consumeDetailLayout.setVisibility(View.VISIBLE);
		String str = PrefsUtils.getStringPref(this, getString(R.string.mpos_consume_response) + payeeNo, "");
		String printStr = PrefsUtils.getStringPref(this, getString(R.string.mpos_print_data) + payeeNo, "");
		CommonUtils.logMessage("getRepayRecord str =" + str);
		CommonUtils.logMessage("printStr =" + printStr);
		String printTime = "";
		if (!"".equals(str)) {
			try {
				repayResponse = new JSONObject(str);
				String result = repayResponse.getString("结果");
				if (printStr != null && !"".equals(printStr)) {
					JSONObject jsobj;
					JSONArray ja;
					jsobj = new JSONObject(printStr);
					ja = new JSONArray(jsobj.getString("结果列表"));
					for (int i = 0; i < ja.length(); i++) {
						JSONObject object = (JSONObject) ja.get(i);
						if ("交易日期".equals(object.getString("title"))) {
							printTime = object.getString("content");
						}
					}
				}
				CommonUtils.logMessage("printTime =" + printTime);

				String state = "";
				if ("1".equals(result)) {
					if ("1".equals(repayResponse.getString("订单状态"))) {
						if (bluetoothInfo != null && !"".equals(bluetoothInfo)) {
							// The print button appears only when the stored receipt belongs to
							// this record. For example, a 交易日期 of "2020-01-01 10:00" must equal
							// this record's 修改时间.
							if (printTime.equals(repayResponse.getString("修改时间"))) {
								printButton.setVisibility(View.VISIBLE);
							}
						}
						refreshButton.setVisibility(View.GONE);
						state = "交易成功";
						if (!queryFlag) {
							signBitmapLoad();

							// The default value is the "auto" string itself, so a missing setting
							// counts as automatic printing.
							String printSetting = PrefsUtils
									.getStringPref(
											getApplicationContext(),
											MposConnectActivity.this.getString(R.string.bluetooth_print_auto_nonauto)
													+ payeeNo,
											MposConnectActivity.this.getString(R.string.bluetooth_print_device_auto));
							CommonUtils.logMessage("getRepayRecord 交易成功 printSetting = " + printSetting);
							if (printSetting.equals(MposConnectActivity.this
									.getString(R.string.bluetooth_print_device_auto))) {
								CommonUtils.logMessage("getRepayRecord 交易成功 flag = " + connected);
								printerManager.setHandler(handler);
								if (!connected) {
									connectPrinter(true, false);
								} else {
									printReceipt();
								}
							}
						}

					} else if ("0".equals(repayResponse.getString("订单状态"))) {
						state = "交易处理中";
						refreshButton.setVisibility(View.VISIBLE);
						printButton.setVisibility(View.GONE);
					} else {
						state = "交易失败";
						refreshButton.setVisibility(View.GONE);
						printButton.setVisibility(View.GONE);
					}
				} else {
					state = "交易失败";
					refreshButton.setVisibility(View.GONE);
					printButton.setVisibility(View.GONE);
				}
				detailLayout.setVisibility(View.VISIBLE);
				noRecordText.setVisibility(View.GONE);
				recordLayout.setVisibility(View.VISIBLE);
				timeText.setText(repayResponse.getString("修改时间"));
				stateText.setText(state);
				moneyText.setText(repayResponse.getString("金额_输出") + " 元");
				cardText.setText(repayResponse.getString("卡号_输出"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			noRecordText.setVisibility(View.VISIBLE);
			recordLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Decodes the stored signature at width 322. The height is 150 when the printer name contains
	 * "VMP" and 68 otherwise. An empty or invalid bluetoothInfo leaves the name empty, which gives
	 * the 68 height. If the file is gone, signBitmap keeps whatever it held before.
	 */
	private void signBitmapLoad() {
		String signPath = PrefsUtils.getStringPref(this, getString(R.string.sign_mpos_path) + payeeNo, "");
		CommonUtils.logMessage("makeSaveBitmap:" + signPath);
		if (signPath != null && !"".equals(signPath)) {
			String printDeviceName = "";
			JSONObject obj;
			try {
				obj = new JSONObject(bluetoothInfo);
				printDeviceName = obj.getString("打印机名字");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			File file = new File(signPath);
			if (file.exists()) {
				if (printDeviceName.contains("VMP"))
					signBitmap = CommonUtils.decodeScaledBitmap(signPath, 322, 150);
				else
					signBitmap = CommonUtils.decodeScaledBitmap(signPath, 322, 68);
			}
			CommonUtils.logMessage("printBitmap:" + signBitmap);
		}
	}

	/**
	 * 607 and 608 share one panel and differ only in the amount label.
	 */
	private void updateTransferView() {
		if (reqType == 607) {
			transferMoneyLabel.setText("转账金额");
			fillTransferDetail();
			transferLayout.setVisibility(View.VISIBLE);
		} else if (reqType == 608) {
			transferMoneyLabel.setText("还款金额");
			fillTransferDetail();
			transferLayout.setVisibility(View.VISIBLE);
		} else {
			transferLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs a non-null bean. It fills the panel from bean.getValue1, the formatted getValue2, then
	 * getValue3, getValue6 and getValue7, with " 元" appended to the last three.
	 */
	private void fillTransferDetail() {
		String card = CommonUtils.formatCardNo(bean.getValue2());
		nameValue.setText(bean.getValue1());
		cardValue.setText(card);
		transferMoneyValue.setText(bean.getValue3() + " 元");
		transferFeeValue.setText(bean.getValue6() + " 元");
		moneyValue.setText(bean.getValue7() + " 元");
	}

	/**
	 * Creates the printer handler and registers the shared printer's receiver, which onDestroy
	 * unregisters. When Bluetooth is off, it only asks the adapter to enable and does not connect
	 * now. Otherwise it connects with init true and no handler set.
	 */
	private void initPrinter() {
		handler = new MposConnectHandler(this, getMainLooper());
		printerManager = com.prilalix.userinfo.bluetooth.BluetoothPrinter.getInstance();
		printerManager.registerReceiver(this);

		if (!printerManager.isBluetoothEnabled()) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			mBluetoothAdapter.enable();
		} else {
			printerManager.setHandler((Handler) null);
			connectPrinter(false, true);
		}
	}

	/**
	 * Hands the stored response back to the caller with RESULT_OK and closes the screen.
	 */
	final void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("response", response);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns a fixed JSON with rescode "0" and resmsg 取消, so the caller sees a cancel result, not
	 * an empty response.
	 */
	final void cancelAndReturn() {
		JSONObject object = new JSONObject();
		try {
			object.put("rescode", "0");
			object.put("resmsg", "取消");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("response", object.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	

	/**
	 * Returns the printer address from bluetoothInfo, or "" when no printer is stored, the key is
	 * missing or the JSON is invalid.
	 */
	final String getPrinterAddress() {
		JSONObject obj;
		String macString = "";
		try {
			if (!"".equals(bluetoothInfo)) {
				obj = new JSONObject(bluetoothInfo);
				if (obj.has("打印机地址"))
					macString = obj.getString("打印机地址");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return macString;
	}

	/**
	 * Each call starts a new PrintThread, and the printing flag is what keeps a second tap from
	 * starting another.
	 */
	final void printReceipt() {
		new PrintThread(this).start();
	}

	final void returnResponseAndFinish() {
		Intent intent = new Intent();
		intent.putExtra("response", response);
		setResult(RESULT_OK, intent);
		finish();
	}

}

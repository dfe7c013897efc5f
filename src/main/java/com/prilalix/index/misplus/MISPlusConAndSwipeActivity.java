/*
 * Connects to the user's bound Bluetooth card reader, reads card track data from it and sends that
 * data to the server for the request kind given by the intent's reqType. initData loads the bound
 * devices and the default SN/MAC, then starts the static BTLib. The connect attempt uses the
 * stored MAC, falls back to a scan, and on success triggers a battery query whose callback
 * schedules the track read. A PASS track result is parsed into trackData and macCode and
 * dispatched to a consume, query or transfer request. Server answers reach handleResponse, which
 * either opens InputPasswordActivity or walks a problem list through dialogs; trackData, uuid and
 * answerData carry over between these steps.
 */
package com.prilalix.index.misplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.swipe.InputPasswordActivity;
import com.prilalix.xqd.common.bean.RequestInfo;
import com.prilalix.xqd.common.bean.ResponseInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zng.sdk.lib.BTLib;
import zng.sdk.lib.interfaces.BluetoothListener;
import zng.sdk.lib.interfaces.CommandListener;
import zng.sdk.lib.model.DevItem;

/**
 * 刷卡器Plus连接及刷卡界面
 * 
 */
@SuppressLint("NewApi")
public class MISPlusConAndSwipeActivity extends BaseActivity implements View.OnClickListener,
		BluetoothListener, CommandListener {
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Static and fixed; sent as the transaction type in the consume and query requests and passed
	 * as the second argument of requestTrackConsume.
	 */
	private static String transType = "DDDD";

	/**
	 * 设备连接状态
	 */
	private ImageView connectStateImage;
	private TextView titleText;
	private TextView connectPromptText;
	/**
	 * 重新连接按钮
	 */
	private ImageButton connectButton;

	/**
	 * 显示默认设备sn
	 */
	private TextView defaultSnText;

	/**
	 * 显示电池电量
	 */
	private ImageView batteryImage;

	private TextView dealMoneyText;
	private TextView merchantText;
	private TextView serviceTypeText;
	private LinearLayout userDataLayout;
	private RelativeLayout serviceLayout;
	private TextView lowBatteryText;
	/**
	 * 存储当前被选中的SN号
	 */
	private String currentSn = "";
	private String currentMac = "";
	/**
	 * 绑定设备API使用设备ID
	 */
	private String deviceId = "";

	private String serviceType = "";

	private String userCode = "";
	private String userTicket = "";
	private String userName = "";

	/**
	 * Static, so an instance can see a BTLib that another instance created; initBtLib and
	 * onDestroy compare btLib.context with this to decide whether to release it.
	 */
	public static BTLib btLib = null;

	/**
	 * Upper-cased hex track payload cut from the PASS result in handleSwipeResult; sent with every
	 * server request and passed on to the password screen.
	 */
	private String trackData;
	private RequestInfo transBean = null;
	/**
	 * Last eight characters of the raw PASS payload, forwarded to InputPasswordActivity as the
	 * "mac" extra.
	 */
	private String macCode = "";
	/**
	 * Taken from the intent. It selects the visible rows in fillDynamicUIData, the track message
	 * in scheduleGetTrack and the request in dispatchRequest. The default 0 matches no case, so a
	 * track result then sends nothing.
	 */
	private int reqType = 0;

	/**
	 * Bound devices parsed from the per-user saved response. Each item's value2 is matched against
	 * the SN and value3 supplies the MAC.
	 */
	private ArrayList<ResponseInfo> deviceList;

	private final String opCodeHead = "00";
	private final String opCodeTail = "31";

	/**
	 * Request code that onActivityResult checks; it equals the literal 10 that toInputPassword
	 * passes to startActivityForResult, so the two values must stay equal.
	 */
	private final int msgShowPassword = 10;
	private final int msgBtConnect = 11;
	/**
	 * Sent to btHandler by scheduleGetTrack: A when reqType is 602, B for every other reqType.
	 */
	private final int msgGetTrackA = 12;
	private final int msgGetTrackB = 13;
	private final int msgScanTimeout = 14;
	private final int msgBattery = 15;
	private final int msgRetry = 16;
	/**
	 * Delay before each scheduled track read, both after the battery reply and on the retry paths.
	 */
	private final long retryDelayMs = 500L;

	private boolean firstTrackPending = true;
	private String mloc = "";
	private String addInfo = "";
	/**
	 * Server-supplied answer data from handleResponse, sent back with later consume, query and
	 * transfer requests; empty until a "2" result arrives.
	 */
	String answerData = "";
	String payMoney;
	private String queryResult = "";
	/**
	 * Regenerated for each consume, query or transfer request, and handed to the password screen,
	 * so it identifies the latest request sent.
	 */
	private String uuid;
	/**
	 * When true, a failed connect starts a scan instead of showing failure. connectDevice sets it
	 * from its second argument, and releaseBtLib clears it.
	 */
	private boolean connectAfterScan = false;
	/**
	 * Overwritten by enableBluetooth on every connectDevice call before the delayed connect is
	 * posted: 1500 ms right after turning the adapter on, otherwise 0.
	 */
	private long connectDelayMs = 1000L;

	private String cardNum;

	private String problemText = "";
	private String answerYes = "";
	private String answerNo = "";
	private String problemType = "";
	private String ifCancel = "";
	private String problemNumber = "";
	private String problemTitle = "";

	/**
	 * Checked by showConfirmDialog, which shows nothing while it is true; showProblem resets it to
	 * false before each problem.
	 */
	private boolean dialogBlocked = false;
	/**
	 * Questions from a "2" server result; showProblem reads the entry at problemIndex.
	 */
	JSONArray problemList;
	int problemIndex = 0;

	/**
	 * Set on connect and cleared on connect failure; onBluetoothDeviceScanOver reads it to decide
	 * whether to show the failure state.
	 */
	private boolean btConnected = false;
	/**
	 * While true, onGetTrackData drops reader results. showGiveUpDialog sets it, and
	 * onGiveUpAction clears it when the reader reports "pass".
	 */
	private boolean awaitingGiveUp = false;

	/**
	 * Bound to the main looper so messages it receives are handled on the UI thread.
	 */
	private Handler mainHandler = new BluetoothHandler(this, Looper.getMainLooper());
	boolean swipeEnabled = true;
	private Handler btHandler = new CommandHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.logMessage("####################MISPlusConAndSwipeActivity");
		setContentView(R.layout.activity_mis_plus_con);

	}

	@Override
	public void fillStaticUIData() {
		/**
		 * 判断是否支持 BLE
		 */
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// Without BLE only this alert is shown: prefs, reqType and the view fields are not
			// loaded on this branch.
			DialogUtils.showAlert(this, "提示",
					"该功能支持安卓4.3（包括4.3）及以上版本", "确定", null, (com.prilalix.xqd.common.callback.ResultCallback) null, false);
		} else {
			// A missing classic Bluetooth feature shows an alert, but setup still continues below.
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
				DialogUtils.showAlert(this, "提示", "该设备不支持蓝牙",
						"确定", null, (com.prilalix.xqd.common.callback.ResultCallback) null, false);
			}

			mloc = CommonUtils.getLocationJson(MISPlusConAndSwipeActivity.this);

			// 获取当前登录的用户
			userCode = PrefsUtils.getStringPref(getContext(),
					getContext().getString(R.string.user_code), "");
			userTicket = PrefsUtils.getStringPref(getContext(),
					getContext().getString(R.string.user_ticket), "");
			userName = PrefsUtils.getStringPref(getContext(),
					getContext().getString(R.string.user_name), "");

			reqType = getIntent().getIntExtra("reqType", 0);

			connectStateImage = (ImageView) findViewById(R.id.xcs_mpos_consume_piv);

			connectButton = (ImageButton) findViewById(R.id.xcs_mis_plus_consume_connect_button);
			titleText = (TextView) findViewById(R.id.xcs_mpos_consume_connect_text);
			connectPromptText = (TextView) findViewById(R.id.xcs_mpos_consume_connect_promt);
			defaultSnText = (TextView) findViewById(R.id.tv_default_sn);
			batteryImage = (ImageView) findViewById(R.id.image_battery);

			dealMoneyText = (TextView) findViewById(R.id.tv_dealmoney_value);
			merchantText = (TextView) findViewById(R.id.tv_merchant_value);
			serviceTypeText = (TextView) findViewById(R.id.tv_service_type_value);
			userDataLayout = (LinearLayout) findViewById(R.id.ll_user_data);
			serviceLayout = (RelativeLayout) findViewById(R.id.rl_listitem_3);
			lowBatteryText = (TextView) findViewById(R.id.tv_low_battery_notice);

			// Both rows start hidden; fillDynamicUIData shows them depending on reqType.
			userDataLayout.setVisibility(View.GONE);
			serviceLayout.setVisibility(View.GONE);

			connectButton.setOnClickListener(MISPlusConAndSwipeActivity.this);

			CommonUtils.logMessage("fillStaticUIData");
		}
	}

	@Override
	public void initData() {

		deviceList = new ArrayList<ResponseInfo>();

		String response = PrefsUtils
				.getStringPref(
						getContext(),
						getResources().getString(R.string.device_response)
								+ userCode, "");
		deviceList = CommonUtils.getSecondaryBindList(response);

		// With no bound device the screen closes before initBtLib, so no Bluetooth work starts.
		if (deviceList.size() <= 0) {

			showToast("请先绑定刷卡器Plus");

			finish();
		} else {
			deviceId = CommonUtils.buildDeviceInfoJson(this);

			if (getIntent().getSerializableExtra("bean") != null) {
				transBean = (RequestInfo) getIntent().getSerializableExtra(
						"bean");
			}

			// Optional JSON extra; each of payMoney, serviceType and addInfo is read only when its
			// key exists, otherwise the field keeps its default. A malformed string is logged and
			// ignored.
			String str = getIntent().getStringExtra("requestStr");
			if (str != null) {
				try {
					if (!"".equals(str)) {
						JSONObject js = new JSONObject(str);
						if (js.has("payMoney"))
							payMoney = js.getString("payMoney");
						if (js.has("serviceType"))
							serviceType = js
									.getString("serviceType");
						if (js.has("addInfo"))
							addInfo = js.getString("addInfo");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Must run before fillDynamicUIData, which shows currentSn, and before initBtLib,
			// which connects to currentMac.
			restoreDefaultDevice();
			// 填充动态数据
			fillDynamicUIData();

			initBtLib();

		}

	}

	@Override
	public void fillDynamicUIData() {
		setupActionBar();
		// 602 hides the amount rows. 601 shows amount and merchant. 610, 607 and 608 also show the
		// service type row. Any other value leaves the rows as fillStaticUIData set them.
		if (reqType == 602) {
			userDataLayout.setVisibility(View.GONE);
		} else if (reqType == 601) {
			dealMoneyText.setText(payMoney + " 元");
			merchantText.setText(userName);
			userDataLayout.setVisibility(View.VISIBLE);
		} else if (reqType == 610 || reqType == 607 || reqType == 608) {
			dealMoneyText.setText(payMoney + " 元");
			merchantText.setText(userName);
			userDataLayout.setVisibility(View.VISIBLE);
			serviceTypeText.setText(serviceType);
			serviceLayout.setVisibility(View.VISIBLE);
		}
		defaultSnText.setText(currentSn);
	}

	/**
	 * 设置actionbar
	 */
	private void setupActionBar() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("刷卡");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	private void restoreDefaultDevice() {

		String deviceDefaultStr = PrefsUtils.getStringPref(getContext(),
				getString(R.string.bind_deivce_default) + userCode, "");
		// 默认机具不为空，则取默认机具SN及对应的MAC地址
		CommonUtils.logMessage("startSwtich() deviceDefaultStr = "
				+ deviceDefaultStr);
		// The saved default is a comma-separated string whose second field is the SN: for "a,SN01"
		// currentSn becomes "SN01". With fewer than two fields currentSn stays empty.
		if ((deviceDefaultStr != null) && !"".equals(deviceDefaultStr)) {
			String[] deviceinfo = deviceDefaultStr.split(",");
			if (deviceinfo.length > 1) {
				currentSn = deviceinfo[1];
				CommonUtils.logMessage("startSwtich() currentSn = " + currentSn);
			}

			// The MAC comes from the bound list entry whose value2 equals the SN. With no match
			// currentMac stays empty, and connectDevice then scans instead of connecting directly.
			for (ResponseInfo info : deviceList) {
				if (currentSn.equals(info.getValue2())) {
					currentMac = info.getValue3();
					CommonUtils.logMessage("startSwtich() currentMac = " + currentMac);
					break;
				}
			}

		}

	}

	/**
	 * 放弃交易Dialog弹出
	 */
	private void showGiveUpDialog(String message) {
		// 等待设备返回放弃交易结果
		awaitingGiveUp = true;

		// The flag is set before the alert so reader results arriving while it is open are ignored
		// until the reader confirms the give-up.
		DialogUtils.showAlert(this, "提示", message, "确定", null, new CancelActionCallback(this), false);
	}

	/**
	 * 显示提示框
	 */
	private void showNoticeDialog(String message) {
		DialogUtils.showAlert(this, "提示", message, "确定", null, (com.prilalix.xqd.common.callback.ResultCallback) null, true);
	}

	/**
	 * 显示连接成功状态
	 */
	private void showConnectedState() {
		connectStateImage
				.setBackgroundResource(R.drawable.xcs_mis_plus_consume_connect_state_suc);
		titleText.setTextSize(20);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("刷卡/插卡");
		connectPromptText.setText("连接成功 " + currentSn);
	}

	/**
	 * 显示连接失败状态
	 */
	final void showConnectFailed() {
		connectStateImage
				.setBackgroundResource(R.drawable.xcs_mis_plus_consume_connect_state_fail);
		connectButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		connectPromptText.setText("连接失败，请确认刷卡器Plus已开机并在连接范围内");
	}

	/**
	 * 连接中状态
	 */
	private void showConnecting() {
		CommonUtils.logMessage("请确保 currentSn = " + currentSn);
		connectStateImage.setBackgroundResource(R.drawable.xcs_mis_plus_connect_anima);
		AnimationDrawable animationDrawable = (AnimationDrawable) connectStateImage
				.getBackground();
		animationDrawable.start();
		connectButton.setVisibility(View.GONE);
		titleText.setTextSize(20);
		titleText.setText("正在连接刷卡器Plus");
		connectPromptText.setText("请确保" + currentSn + "设备已开机");
	}

	/**
	 * 上报新扫描到的设备地址
	 * 
	 * @param bindMacAddr
	 */
	private void reportDeviceBound(String bindMacAddr) {

		// Sends the SN and the newly found address to the server so the binding records the new
		// MAC; the response is only handed to LogResponseListener.
		String req = ParamBuilder.getCompleteDeviceParam(userCode, userTicket,
				Constants.cardReaderPlusName, currentSn, bindMacAddr);

		VolleyNetwork network = VolleyNetwork.getInstance(
				MISPlusConAndSwipeActivity.this,
				MISPlusConAndSwipeActivity.this.getClass().getName());
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(60000);
		network.sendRequest(req, new LogResponseListener(this),
				new NullErrorListener(this));
	}

	/**
	 * 更新当前Msr设备电量
	 * 
	 * @param energy
	 */
	private void updateBattery(String energy) {
		CommonUtils.logMessage("energy = " + energy);
		if (energy != null) {

			// Empty and 1/3 show the low-battery notice, 2/3 and full hide it; any other string
			// leaves image and notice unchanged.
			if ("Empty".equalsIgnoreCase(energy)) {
				batteryImage
						.setBackgroundResource(R.drawable.image_battery_1);
				lowBatteryText.setVisibility(View.VISIBLE);

			} else if ("1/3".equalsIgnoreCase(energy)) {
				batteryImage
						.setBackgroundResource(R.drawable.image_battery_2);
				lowBatteryText.setVisibility(View.VISIBLE);

			} else if ("2/3".equalsIgnoreCase(energy)) {
				batteryImage
						.setBackgroundResource(R.drawable.image_battery_3);
				lowBatteryText.setVisibility(View.GONE);

			} else if ("full".equalsIgnoreCase(energy)) {
				batteryImage
						.setBackgroundResource(R.drawable.image_battery_4);
				lowBatteryText.setVisibility(View.GONE);

			}
		}
	}

	final void initBtLib() {
		try {
			// btLib is static and shared across instances. One that another instance set up is
			// released first. If this instance's own is already set, this method does nothing,
			// including no connect attempt. It is cleared only in releaseBtLib.
			if (btLib != null && btLib.context != this)
				releaseBtLib();
			if (btLib == null) {
				CommonUtils.logMessage("BTlib is null");
				// The library is created with this activity as its context, which is what the
				// ownership checks compare against.
				btLib = new BTLib(MISPlusConAndSwipeActivity.this, true, false);
				// 蓝牙模式
				btLib.setBTMode(2);
				// Listeners are set before BTStart and the connect call so this activity receives
				// the connect and scan outcome callbacks.
				btLib.setCommandListener(this);
				btLib.setBTListener(this);

				btLib.BTStart();
				showConnecting();

				// Passing true makes a failed direct connect fall back to a scan.
				connectDevice(currentMac, true);
				CommonUtils.logMessage("BTlib create!!");
			} else {
				CommonUtils.logMessage("BTlib   is  not null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.logMessage("BT initial failed : " + e.toString());
		}
	}

	private void releaseBtLib() {
		// 断开连接
		if (btLib != null) {
			// Cleared first so a connect failure reported during teardown does not start a scan;
			// the listeners are detached before disconnecting for the same reason.
			connectAfterScan = false;
			btLib.setCommandListener(null);
			btLib.setBTListener(null);
			btLib.disconnectBTdevice();
			// 停止服务
			btLib.BTStop();
			btLib = null;
		}
	}

	/**
	 * 扫描设备
	 * 
	 */
	private void scanDevice() {
		CommonUtils.logMessage("scanMISPlusDevice");
		// Scans for up to 20 000 ms. Matches arrive in onBluetoothDeviceFound, the end of the scan
		// in onBluetoothDeviceScanOver; a false return means the scan did not start.
		boolean flag = btLib.connectBTdeviceByScan(20 * 1000);
		if (!flag) {
			showToast("设备连接失败");
			showConnectFailed();
		}
	}

	/**
	 * 连接设备
	 * 
	 * @param macAddr
	 */
	private void connectDevice(String macAddr, boolean noScan) {
		CommonUtils.logMessage("mac = " + macAddr);
		CommonUtils.logMessage("connectMISPlus");
		// Despite the parameter name, true here means "scan if this connect fails".
		// onBluetoothDeviceFound passes false, so a failed connect to a scanned address does not
		// start another scan.
		connectAfterScan = noScan;
		// Runs first because it sets connectDelayMs, which the delayed connect below uses.
		enableBluetooth();
		// An empty or malformed MAC skips the direct connect and scans for the device by name.
		if (!"".equals(macAddr) && BluetoothAdapter.checkBluetoothAddress(macAddr)) {
			btHandler.postDelayed(new ConnectBluetoothTask(
					MISPlusConAndSwipeActivity.this, macAddr), connectDelayMs);
		} else {
			scanDevice();
		}
	}

	final void scheduleGetTrack() {
		CommonUtils.logMessage("sendGetTrack ");
		if (602 == reqType) {
			CommonUtils.logMessage("sendaGetTrack reqType = " + reqType);
			// Posted with a delay rather than sent at once; the message is handled by
			// CommandHandler.
			btHandler.sendEmptyMessageDelayed(msgGetTrackA, retryDelayMs);
		} else {
			btHandler.sendEmptyMessageDelayed(msgGetTrackB, retryDelayMs);
		}
	}

	final void dispatchRequest() {
		// 601 and 610 send the consume check, 602 the query, 607 and 608 the transfer request with
		// their operation names; other values send nothing.
		switch (reqType) {
			case 601:
			case 610:
				requestCheckConsume2();
				break;
			case 602:
				requestCheckQuery();
				break;
			case 607:
				requestTrackConsume(currentSn, transType, Constants.cardReaderPlusName, "transfer");
				break;
			case 608:
				requestTrackConsume(currentSn, transType, Constants.cardReaderPlusName, "payforcreditcard");
				break;
			default:
				break;

		}
	}

	private void requestCheckConsume2() {
		if (!CommonUtils.isNetworkConnected(this)) {
			showToast("无网络连接");
		} else {

			// A progress dialog is opened only if none is showing, since the IC-card path may
			// already have opened one.
			if (DialogUtils.progressDialog == null || !DialogUtils.progressDialog.isShowing()) {
				DialogUtils
						.showProgressWithCancel(this, "处理中..", false, false, null);
			}
			uuid = CommonUtils.generateUuid();

			String jsonParam = ParamBuilder.getCheckConsumeParam(this,
					Constants.cardReaderPlusName, CommonUtils.getLocationJson(this),
					currentSn, uuid, currentSn, payMoney, transType, trackData, userCode,
					userName, userTicket, answerData, deviceId, addInfo, null);

			VolleyNetwork network = VolleyNetwork.getInstance(
					MISPlusConAndSwipeActivity.this,
					MISPlusConAndSwipeActivity.this.getClass().getName());

			CommonUtils.logMessage("requestCheckConsume()");
			network.setBaseUrl(Constants.apiUrl);
			network.setTimeoutMs(60000);
			// ConsumeResponseListener receives the answer; handleResponse is the shown method that
			// processes such answers.
			network.sendRequest(jsonParam, new ConsumeResponseListener(this),
					new DismissErrorListener(this));

		}
	}

	private void requestTrackConsume(String type, String amount, String category, String operation) {
		if (!CommonUtils.isNetworkConnected(this)) {
			showToast("无网络连接");
		} else {
			// transBean must be set for 607 and 608, because the parameter list below reads
			// several of its getters.
			DialogUtils.showProgress(this, "加载中");
			uuid = CommonUtils.generateUuid();
			// The arguments follow getTransferParam's order; the caller passes currentSn,
			// transType, the reader name and the operation into type, amount, category and
			// operation.
			String jsonParam = ParamBuilder.getTransferParam(MISPlusConAndSwipeActivity.this,
					Constants.cardReaderPlusName, mloc,
					category, uuid, type, transBean.getValue7(),
					amount, trackData, userCode, userName, userTicket, answerData, deviceId,
					transBean.getPayeeAccount(), transBean.getPayeeName(), transBean.getPayeeBank(),
					transBean.getPayeeBankCode(), transBean.getFee(), transBean.getPhone(),
					transBean.getRemark(), operation, "");

			VolleyNetwork network = VolleyNetwork.getInstance(
					MISPlusConAndSwipeActivity.this,
					MISPlusConAndSwipeActivity.this.getClass().getName());

			network.setBaseUrl(Constants.apiUrl);
			network.setTimeoutMs(60000);
			network.sendRequest(jsonParam, new ParseResponseListener(
					MISPlusConAndSwipeActivity.this), new NetworkErrorListener(
					MISPlusConAndSwipeActivity.this));
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.xcs_mis_plus_consume_connect_button:
			// Manual retry always uses the stored MAC and allows the scan fallback, the same way
			// initBtLib does.
			showConnecting();
			connectDevice(currentMac, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭BT，只关本界面建立的
		if (btLib != null && btLib.context == this)
			releaseBtLib();
	}

	@Override
	public void onBluetoothDeviceBounding() {

	}

	@Override
	public void onBluetoothDeviceConnected() {
		CommonUtils.logMessage("onBluetoothDeviceConnected()");
		btConnected = true;
		showConnectedState();
		// Connection leads to a battery query; its reply in onDetectBattery schedules the track
		// read, so card reading starts only after the battery level is known.
		btLib.cmdDetectBattery();
	}

	@Override
	public void onBluetoothDeviceConnecting() {
		CommonUtils.logMessage("onBluetoothDeviceConnecting()");
	}

	@Override
	public void onBluetoothDeviceDisconnected() {

	}

	@Override
	public void onBluetoothDeviceScaning() {
		CommonUtils.logMessage("onBluetoothDeviceScaning()");

	}

	@Override
	public void onBluetoothDeviceFound(DevItem device) {
		CommonUtils.logMessage("onBluetoothDeviceFound");
		if (device != null) {
			String devName = device.dev_name;
			String devAddress = device.dev_address;
			// Only names with this prefix are considered; the rest of the name must equal the
			// selected SN.
			if (devName != null && devName.contains("QDPLUS_")) {
				devName = devName.replace("QDPLUS_", "");
				CommonUtils.logMessage("devName:" + devName);

				if (devName.equals(currentSn)) {
					// 绑定新扫描到的设备
					if (!currentMac.equals(devAddress)) {
						reportDeviceBound(devAddress);
					}
					currentMac = devAddress;
					// false stops a second failure from scanning again, which would otherwise
					// repeat scan and connect.
					connectDevice(currentMac, false);
				}
			}
		}
	}

	@Override
	public void onBluetoothDeviceScanOver() {
		CommonUtils.logMessage("onBluetoothDeviceScanOver()");
		// A scan that ends after a successful connect leaves the connected state on screen.
		if (!btConnected) {
			showConnectFailed();// 提示连接失败
		}
	}

	@Override
	public void onBluetoothDeviceConnectFailed() {
		CommonUtils.logMessage("onBluetoothDeviceConnectFailed()");
		btConnected = false;
		// The first direct-connect failure turns into a scan; a failure after that, or with the
		// flag cleared, shows the failure state.
		if (connectAfterScan) {
			showConnecting();
			scanDevice();
		} else {
			showConnectFailed();
		}
	}

	@Override
	public void onBluetoothDeviceBoundFailed() {
		CommonUtils.logMessage("onBluetoothDeviceBoundFail() MISPlus");
	}

	@Override
	public void onBluetoothDeviceBoundSuccess() {

	}

	@Override
	public void onBluetoothUserDeviceBoundFailed(String arg0) {

	}

	@Override
	public void onBluetoothUserDeviceBoundSuccess() {

	}

	@Override
	public void onBluetoothUserDisconnectFailed(String arg0) {

	}

	@Override
	public void onBluetoothUserDisconnectSuccess() {

	}

	@Override
	public void onBluetoothState(boolean arg0) {

	}

	@Override
	public void onDetectBattery(String batteryLoc, String batteryLevel) {
		CommonUtils.logMessage("onDetectBattery()");
		updateBattery(batteryLevel);
		// 电池信息返回后，获取磁道数据
		scheduleGetTrack();
	}

	@Override
	public void onGetEncData(String arg0, String arg1) {

	}

	@Override
	public void onGetNextPackage() {

	}

	@Override
	public void onGetTerminalSN(String arg0, String arg1) {
		CommonUtils.logMessage("onGetTerminalSN message" + arg0);
		CommonUtils.logMessage("onGetTerminalSN sn = " + arg1);
	}

	@Override
	public void onGetTrackData(String message, String trackDatainfo) {
		if (firstTrackPending) {
			firstTrackPending = false;
		}
		// Results that arrive while a give-up is pending are dropped, not queued.
		if (!awaitingGiveUp) {
			handleSwipeResult(message, trackDatainfo);
		}
	}

	private void handleSwipeResult(String message, String trackDatainfo) {
		CommonUtils.logMessage("message:" + message);

		// Only PASS carries track data; every other message is a status that updates the UI or
		// requests another read.
		if (message.equalsIgnoreCase("PASS")) {

			if (trackDatainfo.length() > 1) {
				int len = trackDatainfo.length();

				// Payloads of 10 characters or fewer are ignored. For a 50-character payload
				// macCode is characters 42 to 49 and trackData is characters 0 to 39, so
				// characters 40 and 41 are discarded.
				if (len > 10) {
					macCode = trackDatainfo.substring(len - 8, len);
					len = len - 10;
					trackData = trackDatainfo.substring(0, len);

					trackData = trackData.toUpperCase();

					cardNum = CommonUtils.parseHexPayload(trackData);
					// 按交易类型发起请求
					dispatchRequest();
				}
			}

		} else {
			// The IC-card read has begun: a progress dialog is opened and the final PASS result is
			// awaited.
			if (message.equalsIgnoreCase("ACK_ReadICCard")) {
				DialogUtils.showProgressWithCancel(this, "处理中..", false,
						false, null);
				return;
			}

			if (message.equalsIgnoreCase(Constants.insertCardPrompt)) {
				return;
			}

			if (message.equalsIgnoreCase(Constants.swipeErrorPrompt)) {
				DialogUtils.dismissProgress();

				showToast(getString(R.string.tv_swipe_error_notice));
				return;
			}

			if (message.equalsIgnoreCase("ACK_ShowUseICCard")) {
				DialogUtils.dismissProgress();
				showNoticeDialog("该卡为芯片卡，请插卡");
				return;
			}

			if (message.equalsIgnoreCase("ACK_ShowDemoteTransaction")) {
				DialogUtils.dismissProgress();
				showGiveUpDialog("读卡失败/卡中途拔出, 请重试");
				return;
			}
			// This error is only logged and no new read is scheduled.
			if (message.equalsIgnoreCase("Parameter error")) {

				CommonUtils.logMessage("getTrackData messge" + message);
			} else if (message.equalsIgnoreCase("CRC error")
					|| message.equalsIgnoreCase("messgeParameter error")
					|| message
							.equalsIgnoreCase("Receiver length error")) {

				// These three errors dismiss the progress dialog and request the track again after
				// the usual delay.
				DialogUtils.dismissProgress();
				scheduleGetTrack();

			} else {

				CommonUtils.logMessage("getTrackData messge" + message);

			}

		}

	}

	@Override
	public void onGiveUpAction(String act) {
		// A "pass" action is acted on only while a give-up is pending; the read then restarts.
		if (awaitingGiveUp && "pass".equalsIgnoreCase(act)) {
			awaitingGiveUp = false;
			scheduleGetTrack();
		}
	}

	@Override
	public void onICCAccess(String arg0, String arg1) {

	}

	@Override
	public void onICCPowerOff(String arg0) {

	}

	@Override
	public void onICCPowerOn(String arg0, String arg1) {

	}

	@Override
	public void onICCStatus(String arg0, String arg1) {

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitActivity();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onMagCardData(String mag, String hexString) {

	}

	@Override
	public void onMposGetTrackData(String message, String ksn, String data,
			String amount, String pin, String mac, String sNum) {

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

	/**
	 * 退出当前Activity
	 */
	private void exitActivity() {
		finish();
	}

	@Override
	public void onSetSleepTimer(String arg0) {

	}

	@Override
	public void onSetTerminalSN(String arg0) {

	}

	@Override
	public void onSetTransResponse(String arg0) {

	}

	@Override
	public void onTerminalVersion(String arg0, String arg1) {

	}

	/**
	 * 查询接口
	 * 
	 */
	public void requestCheckQuery() {

		if (!CommonUtils.isNetworkConnected(this)) {
			showToast("无网络连接");
		} else {

			if (DialogUtils.progressDialog == null
					|| (!DialogUtils.progressDialog.isShowing())) {
				DialogUtils.showProgressWithCancel(
						MISPlusConAndSwipeActivity.this, "处理中..", false, false,
						null);
			}
			CommonUtils.logMessage("requestCheckQuery：");

			queryResult = "";
			uuid = CommonUtils.generateUuid();
			CommonUtils.logMessage("QDConstants.TERMINAL_XJL_PLUS = "
					+ Constants.cardReaderPlusName);
			String jsonParam = ParamBuilder.getQueryParam(
					MISPlusConAndSwipeActivity.this, Constants.cardReaderPlusName,
					uuid, currentSn, transType, trackData, CommonUtils
							.getLocationJson(MISPlusConAndSwipeActivity.this), "",
					userCode, userName, userTicket, deviceId, answerData, currentSn, null);

			VolleyNetwork network = VolleyNetwork.getInstance(
					MISPlusConAndSwipeActivity.this,
					MISPlusConAndSwipeActivity.this.getClass().getName());
			network.setBaseUrl(Constants.apiUrl);
			network.setTimeoutMs(60000);
			network.sendRequest(jsonParam,
					new SilentParseListener(MISPlusConAndSwipeActivity.this),
					new BlankErrorListener(MISPlusConAndSwipeActivity.this));
		}
	}

	/**
	 * 打开蓝牙
	 * 
	 */
	private void enableBluetooth() {
		// 蓝牙未开启则开启，并延长连接等待时间
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
			connectDelayMs = 1500L;
			CommonUtils.logMessage("Open bluetooth");
		} else {
			connectDelayMs = 0L;
		}
	}

	public void sendCommand(String et, String amount, long len) {

		// Date and time are formatted from the same Date, so both fields describe one instant.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd");
		Date date = new Date(System.currentTimeMillis());
		String dataStr = simpleDateFormat.format(date);
		// 时间
		SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HHmmss");
		String timeStr = simpleTimeFormat.format(date);
		String sMoney = null;

		if (null == amount) {

			// A null amount uses this fixed twelve-digit value instead of a converted one.
			sMoney = "000000000002";
		} else {
			Double dMoney = Double.parseDouble(amount);
			dMoney = dMoney * 100;
			// The amount is turned into cents and zero-padded to twelve digits: "12.34" gives 1234
			// and "000000001234". A non-numeric amount throws NumberFormatException.
			sMoney = String.format("%012.0f", dMoney);
		}

		String lenStr = null;
		// The length is sent as two hex digits: 5 becomes "05", 127 and anything larger become
		// "7F", and any negative value becomes "FF".
		if (len < 0) {
			lenStr = "FF";
		} else if (len <= 0x7F) {
			lenStr = Long.toHexString(len).toUpperCase();
			// 保证 lenStr 是两位的
			if (lenStr.length() == 1) {
				lenStr = "0" + lenStr;
			}
		} else if (len > 0x7F) {
			lenStr = "7F";
		}

		// The command is built by joining these fixed fields, the date, time, amount and the
		// caller's et; nothing is sent when btLib is null.
		String temp = "01" + lenStr + "03" + dataStr + "03" + timeStr + "06"
				+ sMoney + "0600000000000001" + et;
		if (null != btLib) {
			btLib.cmdGetTrackData(temp);
		}
	}

	/**
	 * 显示Dialog弹出框
	 */
	public void showConfirmDialog(String title, String msg, String ok, String cancel,
			String et, String opCode, boolean isDialog) {
		// opCode and isDialog are not read here; et goes to SwipeStepCallback with the dialog.
		if (!dialogBlocked) {
			DialogUtils.showAlert(this, title, msg, ok, cancel, new SwipeStepCallback(this, et), true);
		}
	}

	/**
	 * 询问信息处理
	 * 
	 * @param data
	 */
	public void handleResponse(JSONObject data) {
		try {
			// A missing "结果" key throws and is only logged. "1" opens the password screen, "2"
			// starts the questions, and any other value does nothing.
			String resultStr = data.getString("结果");
			if ("1".equals(resultStr)) {// 无询问信息，进入密码界面
				toInputPassword();
			} else if ("2".equals(resultStr)) {
				answerData = CommonUtils.getJsonStringLower(data,
						"answer_data_输出");

				problemList = new JSONArray();
				if (data.has("problem_list")) {
					// With no problem_list key the list stays empty; showProblem then finds no
					// entry at problemIndex.
					problemList = data.getJSONArray("problem_list");
				}
				// 开始遍历询问信息
				showProblem();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 遍历查询询问信息并且显示
	 */
	public void showProblem() {
		dialogBlocked = false;
		try {
			// If the entry is missing, for example in an empty list, the exception is only logged
			// and the fields keep their earlier values, so the type check below can act on the
			// previous problem.
			JSONObject problem = problemList.getJSONObject(problemIndex);
			problemText = (String) problem.get("problem_text");
			// Turns the two-character sequence backslash-n in the server text into real line
			// breaks.
			problemText = problemText.replaceAll("\\\\n", "\n");
			answerYes = (String) problem.get("answer_yes_text");
			answerNo = (String) problem.get("answer_no_text");
			problemType = (String) problem.get("problem_type");
			ifCancel = (String) problem.get("if_cancel");
			problemNumber = (String) problem.get("problem_number");
			problemTitle = (String) problem.get("title");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Type "1" shows a single-button dialog and "2" a two-button confirm dialog; any other
		// type, including the initial empty string, shows only a toast.
		if ("1".equals(problemType)) {
			showProblemDialog(problemText);
		} else if ("2".equals(problemType)) {
			// 显示提示对话框
			showConfirmDialog(problemTitle, problemText, answerYes,
					answerNo, problemNumber, ifCancel, true);
		} else {
			CommonUtils.logMessage("22222");
			showToast("请重新插入设备");
		}

	}

	/**
	 * 显示询问框
	 */
	public void showProblemDialog(String msg) {
		DialogUtils
				.showAlert(
						this,
						null,
						msg,
						"确认",
						null,
						new SwipeRetryCallback(this), true);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Forwards the password screen's "response" extra to this screen's caller on success; any
		// other result just closes this screen.
		if (requestCode == msgShowPassword) {
			if (resultCode == Activity.RESULT_OK) {

				String response = data.getStringExtra("response");
				Intent intent2 = new Intent();
				intent2.putExtra("response", response);
				this.setResult(Activity.RESULT_OK, intent2);
				finish();

			} else {
				finish();
			}
		}
	}

	/**
	 * 转入密码输入界面
	 */
	public void toInputPassword() {
		CommonUtils.logMessage("去密码界面");
		Intent intent = new Intent();
		CommonUtils.logMessage("toInputPswView() currentSn" + currentSn);
		intent.putExtra("cardNum", cardNum);
		intent.putExtra("elfinNum", currentSn);
		intent.putExtra("trackData", trackData);
		intent.putExtra("swipeType", Constants.cardReaderPlusName);
		intent.putExtra("deviceType", Constants.cardReaderPlusName);
		intent.putExtra("payMoney", payMoney);
		intent.putExtra("uuid", uuid);
		intent.putExtra("reqType", reqType);
		intent.putExtra("addInfo", addInfo);
		intent.putExtra("bean", transBean);
		intent.putExtra("mac", macCode);
		// The listeners are detached while the password screen runs so this activity gets no more
		// reader callbacks; btLib itself stays open, because onDestroy releases only a library
		// whose context is this activity.
		if (btLib != null) {
			// 移除监听
			btLib.setCommandListener(null);
			btLib.setBTListener(null);
		}

		intent.setClass(MISPlusConAndSwipeActivity.this,
				InputPasswordActivity.class);
		startActivityForResult(intent, 10);
	}
}

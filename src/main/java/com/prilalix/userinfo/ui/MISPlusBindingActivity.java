package com.prilalix.userinfo.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.xqd.common.bean.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import zng.sdk.lib.BTLib;
import zng.sdk.lib.interfaces.BluetoothListener;
import zng.sdk.lib.interfaces.CommandListener;
import zng.sdk.lib.model.DevItem;

/**
 * Binds a MIS Plus reader over Bluetooth LE. It scans for readers advertising as "QDPLUS_" and
 * their serial number, leaving out those already bound ("listsn"); the one picked is connected,
 * its serial read and bound with the backend, and the bind list fetched again and cached.
 */
public class MISPlusBindingActivity extends BaseActivity implements View.OnClickListener,
		BluetoothListener, CommandListener {
	private static final String namePrefix = "QDPLUS_";
	private static final long scanMillis = 10000, connectMillis = 12000;

	String agentNo = "";
	String userCode = "";
	private String userTicket = "";
	/** The picked reader's serial number and Bluetooth address. */
	String deviceNo = "";
	String deviceCode = "";
	/** The bind reply's text, shown in the bind dialog. */
	String unusedText;
	TextView statusText;
	LinearLayout deviceListLayout;
	Button refreshButton;
	private BTLib btLib;
	private List<String> boundSns = new ArrayList<String>();
	private final List<ResponseInfo> foundDevices = new ArrayList<ResponseInfo>();
	private final Handler uiHandler = new MisPlusMessageHandler(this, Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mis_plus_binding);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("绑定刷卡器Plus");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void initViews() {
		statusText = (TextView) findViewById(R.id.tv_unbinding_status);
		deviceListLayout = (LinearLayout) findViewById(R.id.root_binding_layout);
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		agentNo = getIntent().getStringExtra("agentno");
		userCode = agentNo;
		userTicket = getIntent().getStringExtra("userticket");
		if (getIntent().getStringArrayListExtra("listsn") != null) {
			boundSns = getIntent().getStringArrayListExtra("listsn");
		}
		initBluetoothLib();
	}

	/** Starts Bluetooth LE and scans for readers; a failure to start shows as code 3. */
	final void initBluetoothLib() {
		releaseBluetooth();
		foundDevices.clear();
		deviceListLayout.removeAllViews();
		refreshButton.setVisibility(View.GONE);
		statusText.setText("正在扫描刷卡器Plus，请确认设备已开机");
		try {
			btLib = new BTLib(this, true, false);
			btLib.setBTMode(BTLib.BT_MODE_BLE);
			btLib.setBTListener(this);
			btLib.setCommandListener(this);
			btLib.BTStart();
			btLib.connectBTdeviceByScan(scanMillis);
		} catch (Exception e) {
			CommonUtils.logMessage("BT initial failed : " + e.toString());
			uiHandler.sendEmptyMessage(3);
		}
	}

	private void releaseBluetooth() {
		if (btLib != null) {
			btLib.setBTListener(null);
			btLib.setCommandListener(null);
			btLib.disconnectBTdevice();
			btLib.BTStop();
			btLib = null;
		}
	}

	/** One row per reader found, tagged with it (value1 name, value2 serial, value3 address). */
	final void refreshDeviceList() {
		deviceListLayout.removeAllViews();
		for (ResponseInfo device : foundDevices) {
			View item = getLayoutInflater().inflate(R.layout.binding_item, deviceListLayout, false);
			((TextView) item.findViewById(R.id.tv_name)).setText(device.getValue1());
			((TextView) item.findViewById(R.id.tv_sn)).setText(device.getValue2());
			item.setTag(device);
			item.findViewById(R.id.ibtn_mpos_binding_goto_binding).setOnClickListener(
					new MisPlusTagClickListener(this, item));
			deviceListLayout.addView(item);
		}
	}

	final void showDevicesFound() {
		statusText.setText("扫描到的设备");
	}

	final void showNoDeviceFound() {
		statusText.setText("没有发现可绑定的设备");
	}

	/** Connects the picked reader; its serial is read once connected. */
	final void bindDevice() {
		DialogUtils.showProgress(this, "正在连接设备");
		btLib.connectBTdeviceByAddress(deviceCode, connectMillis);
	}

	final void processBindErrorResp(boolean bound, String sn) {
		DialogUtils.dismissProgress();
		btLib.disconnectBTdevice();
		statusText.setText("设备" + sn + (bound ? "绑定成功" : "连接失败"));
		DialogUtils.showAlert(this, "提示", "设备" + sn + "连接失败，请确认刷卡器Plus已开机后重新扫描", "重新扫描",
				"取消", new MisPlusRetryListener(this), false);
	}

	final void queryBindingStatus() {
		VolleyNetwork requestClient = VolleyNetwork.getInstance(this, getClass().getName());
		requestClient.setBaseUrl(Constants.apiUrl);
		requestClient.setTimeoutMs(30000);
		requestClient.sendRequest(ParamBuilder.getCheckBindingParam(this, userCode, userTicket, "1"),
				new MisPlusDeviceListResponseListener(this), new MisPlusEmptyErrorListener(this));
	}

	final void showBindCheckDialog(String msg) {
		DialogUtils.showAlert(this, "提示", "设备编号:" + deviceNo + "\n\n" + msg, "确定", null,
				new MisPlusCloseListener(this), false);
	}

	private void sendBindRequest() {
		DialogUtils.showProgress(this, "正在绑定");
		VolleyNetwork requestClient = VolleyNetwork.getInstance(this, getClass().getName());
		requestClient.setBaseUrl(Constants.apiUrl);
		requestClient.setTimeoutMs(30000);
		requestClient.sendRequest(ParamBuilder.getDeviceBindParam(userCode, userTicket, deviceNo,
				Constants.cardReaderPlusName, deviceCode, CommonUtils.getAppVersionName(this)),
				new MisPlusBindResponseListener(this), new MisPlusBindErrorListener(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_refresh) {
			initBluetoothLib();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		releaseBluetooth();
		super.onDestroy();
	}

	@Override
	public void onBluetoothDeviceFound(DevItem item) {
		if (item.dev_name == null || !item.dev_name.startsWith(namePrefix)) {
			return;
		}
		String sn = item.dev_name.substring(namePrefix.length());
		for (ResponseInfo device : foundDevices) {
			if (device.getValue2().equals(sn)) {
				return;
			}
		}
		if (!boundSns.contains(sn)) {
			ResponseInfo device = new ResponseInfo();
			device.setValue1(item.dev_name);
			device.setValue2(sn);
			device.setValue3(item.dev_address);
			foundDevices.add(device);
		}
	}

	@Override
	public void onBluetoothDeviceScanOver() {
		uiHandler.sendEmptyMessage(foundDevices.isEmpty() ? 2 : 1);
	}

	@Override
	public void onBluetoothDeviceConnected() {
		btLib.cmdGetTerminalSN();
	}

	@Override
	public void onBluetoothDeviceConnectFailed() {
		uiHandler.sendEmptyMessage(10000);
	}

	@Override
	public void onGetTerminalSN(String status, String sn) {
		if ("PASS".equalsIgnoreCase(status) && sn.length() > 1) {
			deviceNo = sn.endsWith("F") ? sn.substring(0, sn.length() - 1) : sn;
			sendBindRequest();
		} else {
			uiHandler.sendEmptyMessage(10000);
		}
	}

	@Override
	public void onBluetoothState(boolean isConnect) {
	}

	@Override
	public void onBluetoothDeviceScaning() {
	}

	@Override
	public void onBluetoothDeviceBounding() {
	}

	@Override
	public void onBluetoothDeviceBoundFailed() {
	}

	@Override
	public void onBluetoothDeviceBoundSuccess() {
	}

	@Override
	public void onBluetoothDeviceDisconnected() {
	}

	@Override
	public void onBluetoothDeviceConnecting() {
	}

	@Override
	public void onBluetoothUserDeviceBoundFailed(String errorMessage) {
	}

	@Override
	public void onBluetoothUserDeviceBoundSuccess() {
	}

	@Override
	public void onBluetoothUserDisconnectFailed(String errorMessage) {
	}

	@Override
	public void onBluetoothUserDisconnectSuccess() {
	}

	@Override
	public void onTerminalVersion(String status, String version) {
	}

	@Override
	public void onSetTerminalSN(String status) {
	}

	@Override
	public void onGiveUpAction(String status) {
	}

	@Override
	public void onDetectBattery(String status, String battery) {
	}

	@Override
	public void onSetSleepTimer(String status) {
	}

	@Override
	public void onICCStatus(String status, String iccState) {
	}

	@Override
	public void onICCPowerOn(String status, String iccState) {
	}

	@Override
	public void onICCPowerOff(String status) {
	}

	@Override
	public void onICCAccess(String status, String data) {
	}

	@Override
	public void onMagCardData(String status, String magCardData) {
	}

	@Override
	public void onGetNextPackage() {
	}

	@Override
	public void onGetTrackData(String status, String trackData) {
	}

	@Override
	public void onMposGetTrackData(String status, String track1, String track2, String track3,
			String serial, String track, String code) {
	}

	@Override
	public void onGetEncData(String status, String encData) {
	}

	@Override
	public void onSetTransResponse(String status) {
	}
}

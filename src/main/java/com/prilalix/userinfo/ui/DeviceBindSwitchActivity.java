/*
 * Shows the user's bound payment devices and keeps track of which one is the default, then routes
 * the user onward from that choice. The device list is read from a cached response in preferences,
 * keyed by the device-response resource string plus the user code. When that cache is empty, the
 * list is requested over the network and the result goes to DeviceBindSwitchListListener.
 * handleBindResponse picks which of two layouts is visible, and populateDeviceList builds one
 * clickable row per card-reader or mPOS entry. The default device is stored as "type,number" under
 * the default-device key plus the user code. returnSelectedDevice decides where to go next from
 * startType, reqType and that default type.
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.mpos.MposConnectActivity;
import com.prilalix.index.mpos.TransactionService;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.index.swipe.SwipeCardActivity;
import com.prilalix.xqd.IndexActivity;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.bean.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备绑定切换
 */
public class DeviceBindSwitchActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Receives one inflated row per displayable device; it is emptied on every repopulate, so rows
	 * never accumulate.
	 */
	private LinearLayout deviceListLayout;
	/**
	 * After a parsed response, exactly one of these is visible: boundLayout when the result field
	 * is "1", unboundLayout otherwise.
	 */
	private LinearLayout boundLayout, unboundLayout;
	/**
	 * Set from the "type" extra. "elf" and "mpos" select the routing in returnSelectedDevice and
	 * onBackPressed; null or empty makes returnSelectedDevice do nothing.
	 */
	private String startType = "";
	String userCode;
	private String userTicket;
	private Button addDeviceButton, refreshButton;
	/**
	 * defaultDevice holds "type,number", and the two fields beside it are split out of it. They
	 * keep their earlier values when the split yields fewer than two parts.
	 */
	String defaultDeviceNumber = "";
	String defaultDeviceType = "";
	String defaultDevice = "";
	/**
	 * Taken from the "reqType" extra, defaulting to 0. The values 602, 607, 608 and 610 pick
	 * distinct branches in returnSelectedDevice and startMposConnect.
	 */
	private int reqType = 0;

	// 处理绑定设备列表查询结果.
	void handleBindResponse(String str) {
		// A null or empty response does nothing, so both layouts keep their current visibility.
		if (str != null && !"".equals(str)) {
			JSONObject json;
			try {
				json = new JSONObject(str);
				// Only a "结果" field equal to "1" counts as success. A missing key or any other
				// value clears the stored default and the cached list.
				if (json.has("结果") && "1".equals(json.getString("结果"))) {
					unboundLayout.setVisibility(View.GONE);
					boundLayout.setVisibility(View.VISIBLE);
					if (!"".equals(str)) {
						populateDeviceList(str);
					}
				} else {
					// 清除默认设备
					PrefsUtils.putStringPref(DeviceBindSwitchActivity.this,
							getString(R.string.bind_deivce_default)
									+ userCode, "");

					// Clearing the cached response makes the next loadDeviceList go to the network
					// instead of replaying this failed result.
					PrefsUtils.putStringPref(DeviceBindSwitchActivity.this,
							getResources().getString(
									R.string.device_response)
									+ userCode, "");

					unboundLayout.setVisibility(View.VISIBLE);
					boundLayout.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				// Malformed JSON is only printed, and the layouts keep whatever visibility they
				// had before.
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds the rows from a successful response, resolving and storing a default device first if
	 * none is known yet.
	 */
	private void populateDeviceList(String str) {
		// 获得默认设备
		// 从本地获取默认设备序列号（默认设备：第一个设备）
		if ("".equals(defaultDevice)) {
			// The chosen default is written to preferences and then read back into defaultDevice.
			resolveDefaultDevice(str);
			// Re-read from preferences because resolveDefaultDevice only writes the chosen default
			// there.
			defaultDevice = PrefsUtils.getStringPref(this,
					getString(R.string.bind_deivce_default) + userCode, "");
		}
		// For example, "mpos,12345" gives type "mpos" and number "12345". A value with no comma,
		// such as "", splits into one element and changes neither field.
		String[] arrData = defaultDevice.split(",");
		if (arrData.length > 1) {
			defaultDeviceType = arrData[0];
			defaultDeviceNumber = arrData[1];
		}
		deviceListLayout.removeAllViews();
		// The toast appears when no default number is known, but the list is still built so the
		// user can pick one.
		if ("".equals(defaultDeviceNumber)) {
			showToast("请设置默认支付设备，才能进行支付");
		}
		JSONObject json;
		try {
			json = new JSONObject(str);
			// A missing list key throws before any row is added. A bad entry inside the loop
			// leaves the rows already added in place; both cases are caught below.
			JSONArray jsonArr = json.getJSONArray("小精灵绑定列表");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = jsonArr.getJSONObject(i);
				View view = createListItemView();
				// The id is the index in the JSON array, not the position among shown rows,
				// because skipped entries leave gaps.
				view.setId(i);
				TextView tvDeviceTitle = (TextView) view
						.findViewById(R.id.tv_device_bind_title);
				TextView tvDeviceNumber = (TextView) view
						.findViewById(R.id.tv_device_bind_number);
				TextView tvIsDefault = (TextView) view
						.findViewById(R.id.tv_device_bind_default);
				String serialnumberTemp = obj.getString("小精灵编号");
				// The default marker matches on serial number alone. INVISIBLE keeps the marker's
				// space so rows stay aligned.
				if (defaultDeviceNumber.equals(serialnumberTemp)) {
					tvIsDefault.setVisibility(View.VISIBLE);
				} else {
					tvIsDefault.setVisibility(View.INVISIBLE);
				}
				// 标题
				String type = obj.getString("设备类型");
				String serialnumber = obj.getString("小精灵编号");
				// Only "小精灵" entries (shown as a card reader) and mpos entries (matched in any
				// case) become rows. Every other type hits continue before the row is added.
				if ("小精灵".equals(type)) {
					tvDeviceTitle.setText("刷卡器");
				} else if ("小财神pos".equals(type)) {
					continue;
				} else if ("mpos".equalsIgnoreCase(type)) {
					tvDeviceTitle.setText("mPOS");
				} else if ("大精灵".equals(type)) {
					continue;
				} else {
					continue;
				}
				tvDeviceNumber.setText(serialnumber);
				// The listener receives the serial and the raw type string, not the display title.
				view.setOnClickListener(new DeviceBindSwitchClickListener(this,
						serialnumber, type));
				view.setBackgroundResource(R.drawable.list_item_click);
				deviceListLayout.addView(view);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 获取默认设备
	private String resolveDefaultDevice(String str) {
		String deviceDefaultType = "";

		// A stored default is left untouched. A new one is chosen only when the preference is
		// empty.
		String deviceDefaultMsg = PrefsUtils.getStringPref(
				getActivityContext(),
				getString(R.string.bind_deivce_default) + userCode, "");
		// 默认
		if ("".equals(deviceDefaultMsg)) {
			List<ResponseInfo> deviceBeans = new ArrayList<ResponseInfo>();
			CommonUtils.logMessage("str:" + str);
			// mPOS entries take priority over card-reader entries, and the first of each list
			// wins. If both lists are empty, nothing is written and "" is returned.
			deviceBeans = CommonUtils.getMposBindList(str);
			List<String> versionList = new ArrayList<String>();
			versionList = CommonUtils.getXiaoJingLingBindList(str);
			if (deviceBeans.size() > 0) {
				ResponseInfo deviceBean = deviceBeans.get(0);
				Object terminalId = deviceBean.getValue2();// 获得设备号
				PrefsUtils.putStringPref(getActivityContext(),
						getString(R.string.bind_deivce_default) + userCode,
						"mpos" + "," + terminalId);
				deviceDefaultType = "mpos";
			} else if (versionList.size() > 0) {
				PrefsUtils
						.putStringPref(getActivityContext(),
								getString(R.string.bind_deivce_default)
										+ userCode,
								"小精灵" + "," + versionList.get(0));
				deviceDefaultType = "小精灵";
			}
		} else { // 不为空 则已经存在了默认的
			String arrayData[] = defaultDevice.split(",");
			if (arrayData.length > 1) {
				deviceDefaultType = arrayData[0];
			}
		}
		return deviceDefaultType;
	}

	// 加载绑定设备列表
	private void loadDeviceList() {
		// Uses the cached response when present, so a refresh does not hit the network unless the
		// cache was cleared.
		String ret = PrefsUtils.getStringPref(getActivityContext(),
				getResources().getString(R.string.device_response) + userCode,
				"");
		CommonUtils.logMessage("str:" + ret);
		// 如果本地已经保存了设备信息 则在刷新列表的时候 就从本地取出
		// 本地如果没有 则通过网络获取
		if ("".equals(ret)) {
			requestDeviceList();
		} else {
			handleBindResponse(ret);
		}
	}

	private void setupActionBar() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);// 返回键
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle(R.string.device_bind_title_switch);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	// 绑定设备查询请求.
	private void requestDeviceList() {
		VolleyNetwork vn = VolleyNetwork.getInstance(this, this.getClass()
				.getName());
		// The 30000 ms timeout equals 30 seconds.
		int timeoutMs = 30000;
		String url = Constants.apiUrl;
		// dialog里面的"取消"按钮事件
		DialogUtils.showProgressWithCancel(getActivityContext(),
				"加载中", true, true,
				new DeviceBindSwitchCancelListener(this, vn));
		// 提交用户信息.
		String params = ParamBuilder.getBindListParam(this, userCode,
				userTicket, "1");
		CommonUtils.logMessage("req：" + params);
		vn.setBaseUrl(url);
		vn.setTimeoutMs(timeoutMs);
		// The progress dialog's cancel listener holds this same VolleyNetwork instance, so
		// cancelling can act on this request.
		vn.sendRequest(params, new DeviceBindSwitchListListener(this),
				new DeviceBindSwitchErrorListener(this));
	}

	@Override
	public void initViews() {
		deviceListLayout = (LinearLayout) findViewById(R.id.ll_device_bind_list);
		boundLayout = (LinearLayout) findViewById(R.id.ll_device_bind_hasbinded);
		unboundLayout = (LinearLayout) findViewById(R.id.ll_device_bind_nobinded);
		addDeviceButton = (Button) findViewById(R.id.btn_add_device);
		refreshButton = (Button) findViewById(R.id.btn_refresh);

		addDeviceButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// An absent extra gives 0, which falls into the default branches of the routing.
		reqType = getIntent().getIntExtra("reqType", 0);
		startType = getIntent().getStringExtra("type");
		userCode = PrefsUtils.getStringPref(this,
				getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(this,
				getString(R.string.user_ticket), "");

		// Loaded before loadDeviceList so that populateDeviceList only resolves a new default when
		// none is stored.
		defaultDevice = PrefsUtils.getStringPref(this,
				getString(R.string.bind_deivce_default) + userCode, "");
		CommonUtils.logMessage("deviceDefault:" + defaultDevice);
		loadDeviceList();
	}

	public View createListItemView() {
		LayoutInflater factory = this.getLayoutInflater();
		// Inflating with a null parent drops the layout parameters of the row's root element.
		View view = factory.inflate(R.layout.device_bind_list_item, null);
		return view;
	}

	// 刷卡
	public void startSwipeCard() {
		Intent intent = new Intent();
		intent.setClass(getActivityContext(), SwipeCardActivity.class);
		intent.putExtra("reqType", 602);
		startActivity(intent);
	}

	// 获取返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request code 1 matches the add-device launch in onClick. The result code is ignored, and
		// the list is rebuilt from whatever preferences now hold.
		if (requestCode == 1) {
			defaultDevice = PrefsUtils.getStringPref(this,
					getString(R.string.bind_deivce_default) + userCode, "");
			String ret = PrefsUtils.getStringPref(getActivityContext(),
					getResources().getString(R.string.device_response)
							+ userCode, "");

			handleBindResponse(ret);
		}
	}

	@Override
	public void onBackPressed() {
		// When opened from the "elf" page, the result carries change=xjl before finishing.
		if ("elf".equals(startType)) {
			Intent it = new Intent();
			it.putExtra("change", "xjl");
			setResult(RESULT_OK, it);
			finish();
		}
		super.onBackPressed();
	}

	// 返回所选择的设备类型
	final void returnSelectedDevice() {
		// Does nothing unless the screen was opened with a start type.
		if (this.startType != null && !"".equals(this.startType)) {
			QDPayPluginApp app = (QDPayPluginApp) getActivityContext()
					.getApplication();
			// 默认为空 直接返回到首页
			if ("".equals(defaultDevice)) {
				// With no default device, the user goes to the index screen instead of a payment
				// screen.
				Intent it = new Intent(DeviceBindSwitchActivity.this,
						IndexActivity.class);
				startActivity(it);
			} else {
				if ("mpos".equals(defaultDeviceType)) {
					app.setCurrentTerminalType(Constants.mposName);
					// 从精灵页过来的 连接mpos
					if ("elf".equals(startType)) {
						CommonUtils.logMessage("$$$$$$$$$$$$$$-elf");
						Intent data = new Intent();
						data.putExtra("isNeedFinish", true);
						data.putExtra("change", "mpos");
						setResult(RESULT_OK, data);
						// For 607, 608 and 610 the result alone is returned. Other request types
						// go on to connect the mPOS.
						if (reqType == 607
								|| reqType == 608
								|| reqType == 610) {
							finish();
						} else {
							startMposConnect();
						}
					} else if ("mpos".equals(startType)) {
						// 从mpos页面过来的
						CommonUtils.logMessage("$$$$$$$$$$$$$$-mpos");
						// Stops TransactionService before returning, with isNeedFinish false.
						stopService(new Intent(this, TransactionService.class));
						Intent data = new Intent();
						data.putExtra("isNeedFinish", false);
						setResult(RESULT_OK, data);
						finish();
					}
				} else if ("小精灵".equals(defaultDeviceType)) {
					CommonUtils.logMessage("----------" + startType);
					app.setCurrentTerminalType(Constants.smallSpiritName);
					// 从mpos页面过来的 切换到默认小精灵
					if ("mpos".equals(startType)) {
						stopService(new Intent(this, TransactionService.class));
						Intent data = new Intent();
						data.putExtra("isNeedFinish", true);
						// 602 opens swipe card. 607, 608 and 610 finish with change=xjl. Any other
						// value opens amount entry.
						if (reqType == 602) {
							setResult(RESULT_OK, data);
							startSwipeCard();
						} else if (reqType == 607
								|| reqType == 608
								|| reqType == 610) {
							data.putExtra("change", "xjl");
							setResult(RESULT_OK, data);
							finish();
						} else {
							setResult(RESULT_OK, data);
							startAmountInput();
						}

					} else {
						Intent data = new Intent();
						data.putExtra("isNeedFinish", false);
						data.putExtra("change", "xjl");
						setResult(RESULT_OK, data);
						finish();
					}
				}
			}
		}
	}

	// 进入界面输入金额
	private void startAmountInput() {

		// Amount entry opens only if a cached device list exists; otherwise an error toast is
		// shown.
		String ret = PrefsUtils.getStringPref(getActivityContext(),
				getActivityContext().getResources().getString(
						R.string.device_response)
						+ userCode, "");

		if (!"".equals(ret)) {
			Intent intent = new Intent(getActivityContext(),
					InpuntAmountActivity.class);
			intent.putExtra("reqType", 601);
			getActivityContext().startActivity(intent);
		} else {
			showToast("设备列表异常");
		}
	}

	private void startMposConnect() {
		String ret = PrefsUtils.getStringPref(getActivityContext(),
				getActivityContext().getResources().getString(
						R.string.device_response)
						+ userCode, "");
		Log.i("haha", "起始页的Mpos 设备列表 = " + ret);
		if (!"".equals(ret)) {
			List<ResponseInfo> deviceBeans = new ArrayList<ResponseInfo>();
			deviceBeans = CommonUtils.getMposBindList(ret);
			// With no mPOS entry in the cached list, the user is told to bind one and the screen
			// stays open.
			if (deviceBeans.size() <= 0) {
				Toast.makeText(getActivityContext(), "请先绑定mPOS", Toast.LENGTH_SHORT)
						.show();
			} else {
				JSONObject json = new JSONObject();
				Intent intent = new Intent();
				intent = new Intent(getActivityContext(),
						MposConnectActivity.class);
				// For 602 the request string is the empty object "{}". Otherwise it carries
				// addInfo and an empty serviceType with reqType 601.
				if (reqType == 602) {
					int reqType602 = 602;
					intent.putExtra("reqType", reqType602);
					intent.putExtra("requestStr", json.toString());
				} else {
					try {
						json.put("addInfo",
								"{data phoneorder=(111111111) ordertype=(server_order_pay)/}");
						json.put("serviceType", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtra("requestStr", json.toString());
					intent.putExtra("reqType", 601);
				}

				startActivity(intent);
				finish();
			}
		} else {
			showToast("设备列表异常");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			requestDeviceList();
			break;
		case R.id.btn_add_device:
			// 跳转至添加设备页面
			Intent it = new Intent(DeviceBindSwitchActivity.this,
					DeviceBindAddActivity.class);
			// Request code 1 is what onActivityResult checks to reload the list.
			startActivityForResult(it, 1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_bind_switch);
		setupActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// 点击标题栏返回按钮时结束该页回到上一页面
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each analytics pause here pairs with the resume in onResume.
		MobclickAgent.onPause(DeviceBindSwitchActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(DeviceBindSwitchActivity.this);
	}

}

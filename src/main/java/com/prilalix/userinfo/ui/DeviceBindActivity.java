/*
 * Shows the user's bound devices and lets them pick a default device or unbind an mPOS one. On
 * each start it requests the bind list, and refreshDeviceList then rebuilds one row per entry of
 * the JSON in bindListData, marks the default row and records a DeviceBindItem for every entry.
 * The default device is kept in preferences as "type,number" under a key suffixed with the user
 * code, and loadDefaultDevice reads it back. Unbinding runs requestDeviceInfo, a confirmation
 * alert, showPasswordDialog and unbindDevice, in that order. If the default device number differs
 * from the one at entry when the activity is destroyed, TransactionService is stopped.
 */
package com.prilalix.userinfo.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.mpos.TransactionService;
import com.prilalix.userinfo.model.DeviceBindItem;
import com.prilalix.xqd.common.callback.ResultCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBindActivity extends BaseActivity implements View.OnClickListener {
	/** 设备列表 */
	private LinearLayout deviceListLayout;
	/** 已绑定布局 */
	LinearLayout bindedLayout;
	/** 未绑定布局 */
	LinearLayout unbindedLayout;
	/** 添加设备 */
	private Button addDeviceButton;
	ScrollView scrollView;

	/** 绑定列表数据 */
	String bindListData = "";
	/**
	 * Holds the text typed into the unbind password dialog; unbindDevice sends its request only
	 * when this is non-empty, and passes it as one of the request fields.
	 */
	String feeDisplay = "";
	/**
	 * Read from preferences in initViews; it also suffixes the default-device preference key, so
	 * each user keeps a separate default.
	 */
	String userCode;
	private String userTicket;
	/**
	 * Index i holds the item for JSON entry i, because refreshDeviceList adds exactly one item per
	 * entry at its loop index, including entries that get no visible row. requestDeviceInfo relies
	 * on this when it turns a clicked row's view id into a list position.
	 */
	private ArrayList<DeviceBindItem> deviceItems = new ArrayList<DeviceBindItem>();
	/** activity初始化时默认的设备号码,以此判断是否停止service **/
	private String initialDeviceNumber = "";
	/** 默认的设备号码 */
	private String defaultDeviceNumber = "";
	/** 默认的设备类型 */
	private String defaultDeviceType = "";
	/** 作为判断是否设置了默认设备 */
	private String defaultDeviceInfo = "";

	/**
	 * Parses the stored "type,number" value: "mpos,123" gives type "mpos" and number "123". A
	 * value without a comma leaves both fields as they were, while an absent value clears them.
	 * Only calls with isFirst true (from initViews) set initialDeviceNumber, which onDestroy
	 * compares against.
	 */
	private void loadDefaultDevice(boolean isFirst) {
		defaultDeviceInfo = PrefsUtils.getStringPref(this, getString(R.string.bind_deivce_default) + userCode,
				"");
		if (!"".equals(defaultDeviceInfo)) {
			String[] deviceTemp = defaultDeviceInfo.split(",");
			if (deviceTemp.length > 1) {
				defaultDeviceType = deviceTemp[0];
				defaultDeviceNumber = deviceTemp[1];
				if (isFirst) {
					initialDeviceNumber = defaultDeviceNumber;
				}
			}
		} else {
			defaultDeviceType = "";
			defaultDeviceNumber = "";
		}
	}

	/**
	 * 解绑前查询机具信息
	 * 
	 * @param position
	 */
	void requestDeviceInfo(int position) {
		// Asks the server whether the device at this position may be unbound; the success listener
		// keeps the position so the later dialogs act on the same item.
		DialogUtils.showProgress(this, "加载中");
		String req = ParamBuilder.getMonthlyUnbindCheckParam(userCode, this.userTicket,
				deviceItems.get(position).getDeviceNumber());

		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(this, this.getClass().getName());
		CommonUtils.logMessage("req：" + req);
		volleyNetwork.setBaseUrl(Constants.apiUrl);
		volleyNetwork.setTimeoutMs(30000);
		volleyNetwork.sendRequest(req, new DeviceInfoRequestSuccessListener(position), new DeviceInfoRequestErrorListener());
	}

	/**
	 * 解绑网络请求
	 */
	final void unbindDevice(int position) {
		DeviceBindItem dbi = deviceItems.get(position);
		// An empty password means the confirm tap sends nothing.
		if (!"".equals(feeDisplay)) {

			DialogUtils.showProgress(getContext(), "加载中");
			String req = ParamBuilder.getUnbindXiaojinglingParam(userCode, this.userTicket, dbi.getDeviceNumber(),
					dbi.getDeviceType(), feeDisplay, dbi.getRemark());
			VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(this, this.getClass().getName());
			CommonUtils.logMessage("req：" + req);
			volleyNetwork.setBaseUrl(Constants.apiUrl);
			volleyNetwork.setTimeoutMs(30000);
			volleyNetwork.sendRequest(req, new DeviceBindRemoveListener(this), new UnbindDeviceRequestErrorListener());
		}
	}

	/**
	 * 解绑密码校验
	 */
	final void showPasswordDialog(final int position) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_device_bind_passwd, null);
		final EditText editText = (EditText) view.findViewById(R.id.et_device_bind_get_passwd);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("密码验证");
		builder.setView(view);
		builder.setNegativeButton("取消解绑", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确认解绑", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The typed text must be stored in the shared field before unbindDevice reads it,
				// so these two lines cannot swap.
				feeDisplay = editText.getText().toString();
				unbindDevice(position);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Result code 1 shows the server message and reloads the list from the server; any other code
	 * shows the message under a failure title. A response that is not valid JSON or lacks either
	 * key is only logged.
	 */
	private class UnbindDeviceRequestSuccessListener implements Response.Listener<String> {
		@Override
		public void onResponse(String res) {
			CommonUtils.logMessage("返回：" + res);
			DialogUtils.dismissProgress();
			// 判断结果码
			try {
				JSONObject jsonObject = new JSONObject(res);
				int resultCode = jsonObject.getInt("result");
				String msg = jsonObject.getString("msg");

				if (resultCode == 1) {
					DialogUtils.showAlert(DeviceBindActivity.this, "提示", msg, "", "确定", (ResultCallback) null, false);
					loadDeviceList();
				} else {
					DialogUtils.showAlert(DeviceBindActivity.this, "解绑设备失败", msg, "", "确定", (ResultCallback) null, false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class DeviceInfoRequestSuccessListener implements Response.Listener<String> {
		private int position;

		public DeviceInfoRequestSuccessListener(int position) {
			this.position = position;
		}

		@Override
		public void onResponse(String res) {
			CommonUtils.logMessage("返回：" + res);
			DialogUtils.dismissProgress();
			try {
				JSONObject jsonObject = new JSONObject(res);
				// getString throws on a missing key, so if any of these three is absent the whole
				// response is only logged and no dialog appears.
				String isMonthlyPot = jsonObject.getString("是否包月机具");
				String monthlyContractTime = jsonObject.getString("包月起始申请日期");
				String monthlyBindDate = jsonObject.getString("绑定日期");
				String unbindContractTime = "";
				// A monthly device ("1") with a contract start gets an earliest unbind date of
				// bind date plus three months; Calendar.add rolls the year, so a bind in November
				// gives February of the next year. A monthly device without a contract start is
				// reported as not activated and the flow stops. Any other device goes straight to
				// the confirmation with an empty date.
				if ("1".equals(isMonthlyPot)) {
					if (!"".equals(monthlyContractTime)) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
						// If the bind date cannot be parsed, this current time is kept, so the
						// date shown becomes three months from today.
						Date bindDate = new Date();
						try {
							bindDate = df.parse(monthlyBindDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}// 包月起始从绑定日算起
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(bindDate);
						// 绑定日期3个月后可以解绑
						calendar.add(Calendar.MONTH, 3);
						unbindContractTime = df.format(calendar.getTime());
					} else {
						// Maps the internal type to a display name; matching here is
						// case-sensitive, unlike the list rows.
						String deviceName = deviceItems.get(position).getDeviceType();
						String name;
						if ("小精灵".equals(deviceName)) {
							name = "刷卡器";
						} else if ("小财神pos".equals(deviceName)) {
							name = "POS机";
						} else if (Constants.cardReaderProName.equals(deviceName)) {
							name = Constants.cardReaderProName;
						} else if (Constants.cardReaderPlusName.equals(deviceName)) {
							name = Constants.cardReaderPlusName;
						} else if ("mpos".equals(deviceName)) {
							name = "mPOS";
						} else {
							name = deviceName;
						}

						DialogUtils.showAlert(getContext(), "提示", "您" + name + "未激活,不可解绑", "", "确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											dialog.dismiss();
											break;
										default:
											break;
										}
									}
								}, false);
						return;
					}
				}

				// Confirm closes this alert and opens the password dialog for the same position;
				// cancel only closes it.
				String deviceType = jsonObject.getString("机具类型");
				DialogUtils.showAlert(DeviceBindActivity.this, "包月机具解绑提示",
						deviceType + " " + unbindContractTime, "取消", "确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									dialog.dismiss();
									break;
								case DialogInterface.BUTTON_POSITIVE:
									dialog.dismiss();
									showPasswordDialog(position);
									break;

								}
							}

						}, false);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Both error listeners close the progress dialog before handing the error to the shared
	 * handler, so a failed request never leaves the spinner on screen.
	 */
	private class DeviceInfoRequestErrorListener implements Response.ErrorListener {
		public void onErrorResponse(VolleyError e) {
			DialogUtils.dismissProgress();
			CommonUtils.handleErrorResponse(DeviceBindActivity.this, e);
		}
	}

	private class UnbindDeviceRequestErrorListener implements Response.ErrorListener {
		public void onErrorResponse(VolleyError e) {
			DialogUtils.dismissProgress();
			CommonUtils.handleErrorResponse(DeviceBindActivity.this, e);
		}

	}

	private void initActionBar() {
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle(R.string.device_bind_title);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * Rebuilds the list from bindListData, which must already hold the server's list JSON; an
	 * unparsable string or a missing array key leaves the list empty after logging. Default-device
	 * state is reloaded first, without touching initialDeviceNumber.
	 */
	final void refreshDeviceList() {
		deviceListLayout.removeAllViews();
		deviceItems.clear();
		loadDefaultDevice(false);
		try {
			JSONObject jsonObject = new JSONObject(bindListData);

			JSONArray array = jsonObject.getJSONArray("小精灵绑定列表");
			// 用户未设置默认机具时,取列表中最后一个符合类型的机具作为默认机具
			if ("".equals(defaultDeviceInfo) && array.length() > 0) {
				for (int i = array.length() - 1; i >= 0; i--) {
					JSONObject object = array.getJSONObject(i);
					String deviceType = object.getString("设备类型");
					if (Constants.smallSpiritName.equalsIgnoreCase(deviceType)
							|| Constants.mposName.equalsIgnoreCase(deviceType)
							|| Constants.cardReaderProName.equalsIgnoreCase(deviceType)
							|| Constants.cardReaderPlusName.equalsIgnoreCase(deviceType)) {
						defaultDeviceNumber = object.getString("小精灵编号");
						PrefsUtils.putStringPref(this, this.getString(R.string.bind_deivce_default) + userCode,
								deviceType + "," + defaultDeviceNumber);

						break;
					}
				}
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				final View deviceListItem = createListItemView();
				deviceListItem.setId(i);
				TextView title = (TextView) deviceListItem.findViewById(R.id.tv_device_bind_title);
				TextView deviceNumber = (TextView) deviceListItem.findViewById(R.id.tv_device_bind_number);
				TextView defaultSetting = (TextView) deviceListItem.findViewById(R.id.tv_device_bind_default);

				// The badge compares numbers only, so two entries with the same number would both
				// show it.
				if (defaultDeviceNumber.equals(object.getString("小精灵编号"))) {
					defaultSetting.setVisibility(View.VISIBLE);
				} else {
					defaultSetting.setVisibility(View.INVISIBLE);
				}

				final String deviceType = object.getString("设备类型");
				final String deviceNumberTxt = object.getString("小精灵编号");

				// 按设备类型显示名称
				if ("小精灵".equals(deviceType)) {
					title.setText("刷卡器");
				} else if ("小财神pos".equals(deviceType)) {
					title.setText("POS机");
				} else if ("mpos".equalsIgnoreCase(deviceType)) {
					title.setText("mPOS");
				} else if ("合众伟业".equalsIgnoreCase(deviceType)) {
					title.setText("刷卡手机");
				} else if ("大精灵".equals(deviceType)) {
					DeviceBindItem dBindItem = new DeviceBindItem(deviceListItem, object.getString("绑定时间"),
							deviceNumberTxt, deviceType, object.getString("用户备注"));
					deviceItems.add(deviceListItem.getId(), dBindItem);
					continue;
				} else {
					title.setText(deviceType);
				}
				deviceNumber.setText(deviceNumberTxt);

				Dialog dialog = new Dialog(this);

				deviceListItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Only mpos rows get the third option, so which == 2 can only come from an
						// mpos row.
						final String[] items;
						if ("mpos".equalsIgnoreCase(deviceType)) {
							items = new String[] { "查看详情", "设为默认机具", "解绑" };
						} else {
							items = new String[] { "查看详情", "设为默认机具" };
						}
						new AlertDialog.Builder(DeviceBindActivity.this).setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// 查看详情
									Intent intent;
									if ("mpos".equalsIgnoreCase(deviceType)) {
										intent = new Intent(getContext(), MPOSDetailActivity.class);
									} else {
										intent = new Intent(getContext(), DeviceBindDetailActivity.class);
									}
									intent.putExtra("deivceNumber", deviceNumberTxt);
									startActivity(intent);
									break;

								case 1:
									// 设为默认机具
									dialog.dismiss();
									PrefsUtils.putStringPref(DeviceBindActivity.this,
											DeviceBindActivity.this.getString(R.string.bind_deivce_default) + userCode,
											deviceType + "," + deviceNumberTxt);
									// Saving then rebuilding redraws the default badge at once; if
									// the new number differs from initialDeviceNumber, onDestroy
									// will later stop TransactionService.
									refreshDeviceList();
									break;

								// The row's view id equals its loop index, which is the matching
								// position in deviceItems.
								case 2:
									// 解绑
									requestDeviceInfo(v.getId());
								}
							}
						}).create().show();
					}
				});
				// 加一个点击背景
				deviceListItem.setBackgroundResource(R.drawable.list_item_click);
				DeviceBindItem newDeviceBindItem = new DeviceBindItem(deviceListItem, object.getString("绑定时间"),
						deviceNumberTxt, deviceType, object.getString("用户备注"));
				deviceItems.add(deviceListItem.getId(), newDeviceBindItem);

				deviceListLayout.addView(deviceListItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void registerListeners() {
		addDeviceButton.setOnClickListener(this);

	}

	/**
	 * Requests the bind list and passes the response to DeviceBindListListener. Cancelling the
	 * progress dialog on API 11 or higher reinitialises the shared request queue.
	 */
	final void loadDeviceList() {
		String req = ParamBuilder.getBindListParam(this, userCode, userTicket, "1");
		final VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(this, this.getClass().getName());
		CommonUtils.logMessage("绑定列表 req：" + req);
		DialogUtils.showProgressWithCancel(this, "加载中", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (Build.VERSION.SDK_INT >= 11) {
					volleyNetwork.initRequestQueue();
				}

			}
		});
		volleyNetwork.setBaseUrl(Constants.apiUrl);
		volleyNetwork.setTimeoutMs(30000);
		volleyNetwork.sendRequest(req, new DeviceBindListListener(this), new Response.ErrorListener() {
			public void onErrorResponse(VolleyError e) {
				DialogUtils.dismissProgress();
				CommonUtils.handleErrorResponse(DeviceBindActivity.this, e);

			}

		});
	}

	/**
	 * Passes the current raw list JSON on to the add screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_device_bind_add_device:
			Intent intent = new Intent(this, DeviceBindAddActivity.class);
			intent.putExtra("bindListData", bindListData);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void initViews() {
		// Credentials come from preferences and are sent with every request on this screen.
		userCode = PrefsUtils.getStringPref(this, this.getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(this, this.getString(R.string.user_ticket), "");
		// Must run before any refresh, so that initialDeviceNumber holds the default at entry.
		loadDefaultDevice(true);
		deviceListLayout = (LinearLayout) findViewById(R.id.ll_device_bind_list);
		bindedLayout = (LinearLayout) findViewById(R.id.ll_device_bind_hasbinded);
		unbindedLayout = (LinearLayout) findViewById(R.id.ll_device_bind_nobinded);
		addDeviceButton = (Button) findViewById(R.id.btn_device_bind_add_device);
		scrollView = (ScrollView) findViewById(R.id.device_bind_scrollview);
		registerListeners();

	}

	@Override
	public void onPostInit() {

	}

	public View createListItemView() {
		return getLayoutInflater().inflate(R.layout.device_bind_list_item, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_bind);
		initActionBar();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service stops only when the default changed during this visit: entering with "111"
		// and leaving with "222" stops it, while setting the same device again does not.
		if (!initialDeviceNumber.equals(defaultDeviceNumber)) {
			Intent transactionIntent = new Intent(this, TransactionService.class);
			stopService(transactionIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume are forwarded to the analytics agent for session tracking.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Hides the list container and reloads on every start, so returning from the add or detail
		// screens fetches fresh data.
		scrollView.setVisibility(View.GONE);
		loadDeviceList();
	}
}

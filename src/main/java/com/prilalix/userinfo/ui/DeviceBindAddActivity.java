/*
 * Lets the user choose a device type to bind and sends each choice to its binding screen.
 * initViews reads the cached bind-list JSON from preferences, collects the serial numbers of bound
 * mpos and Plus devices and takes the initial support flags; checkSupportDevice then asks the
 * server and overwrites those flags. A tap on a row uses mposFlag/mposMsg, posFlag/posMsg and
 * feeDisplay to choose between a notice, an optional fee dialog and starting another activity. The
 * POS row can lead to requestBindInfo, whose error_code selects binding, withdrawal or both.
 */
package com.prilalix.userinfo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.index.swipe.SlectSnActivtiy;
import com.prilalix.index.withdraw.WithdrawActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBindAddActivity extends BaseActivity implements View.OnClickListener {
	/** mpos 添加设备布局 */
	RelativeLayout mposLayout;
	/** 小精灵添加设备布局 */
	RelativeLayout elfLayout;
	/** bpos 添加设备布局 */
	RelativeLayout bposLayout;
	/** 小精灵Pro 添加设备布局 */
	RelativeLayout elfProLayout;
	/** 小精灵Plus 添加设备布局 */
	RelativeLayout elfPlusLayout;
	/** 添加设备按钮布局 */
	LinearLayout addLayout;

	private String userCode;
	private String userTicket;

	/**
	 * "1" gives the mpos row its pressed background; "0" together with a non-empty mposMsg makes a
	 * tap show that message instead of binding.
	 */
	private String mposFlag;

	private String mposMsg;

	/**
	 * posFlag and posMsg together decide what a tap on the POS row does: "1" with an empty message
	 * opens the web binding page.
	 */
	private String posFlag;

	private String posMsg;
	// 用来存储已绑定的mpos机具的sn号
	private ArrayList<String> mposSnList = new ArrayList<String>();

	// 用来存储已绑定的小精灵Plus机具的sn号
	private ArrayList<String> misSnList = new ArrayList<String>();

	/**
	 * Fee text shown before mpos binding; an empty value skips the fee dialog.
	 */
	private String feeDisplay = "";

	/**
	 * 解析设备支持标志及提示信息
	 */
	private void parseBindFlags(String bindListData) {

		// Fields are read in order and getString throws on the first missing key, so the fields
		// after it keep their previous values. Both messages have one brand label replaced by the
		// generic "POS机".
		try {
			JSONObject jsonObject = new JSONObject(bindListData);
			mposFlag = jsonObject.getString("mpos_flag");
			mposMsg = jsonObject.getString("mpos_msg");
			posFlag = jsonObject.getString("pos_flag");
			posMsg = jsonObject.getString("pos_msg");
			if (posMsg != null) {
				posMsg = posMsg.replaceAll("小财神POS", "POS机");
			}
			
			feeDisplay = jsonObject.getString("费率显示_NEW");
			if (feeDisplay != null) {
				feeDisplay = feeDisplay.replaceAll("小财神POS", "POS机");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取已绑定的mpos机具sn号
	 */
	private void collectMposSns(String bindListData) {
		// Collects the non-empty serial numbers of entries whose type is exactly "mpos"
		// (case-sensitive); startMposBinding passes them on as "listsn".
		try {
			JSONObject jsonObject = new JSONObject(bindListData);
			JSONArray array = jsonObject.getJSONArray("小精灵绑定列表");

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String deviceType = object.getString("设备类型");
				if ("mpos".equals(deviceType)) {
					if (object.has("小精灵编号") && !"".equals(object.getString("小精灵编号"))) {
						mposSnList.add(object.getString("小精灵编号"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void collectMisSns(String bindListData) {
		// Same scan as collectMposSns, but for the Plus card-reader type, filling misSnList for
		// startMisPlusBinding.
		try {
			JSONObject jsonObject = new JSONObject(bindListData);
			JSONArray array = jsonObject.getJSONArray("小精灵绑定列表");

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String deviceType = object.getString("设备类型");
				if (Constants.cardReaderPlusName.equals(deviceType)) {
					if (object.has("小精灵编号") && !"".equals(object.getString("小精灵编号"))) {
						misSnList.add(object.getString("小精灵编号"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initActionBar() {
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle(R.string.device_bind_add_title);
		ab.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * 惠POS 请求绑定信息，再决定是 1进行绑定 还是 2进行提现 还是3提现并绑定
	 */
	final void requestBindInfo() {
		// Reads the credentials from preferences again and hands them to the listener, so the
		// screens it starts receive them as extras.
		String userCode = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_code), "");
		String userTicket = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_ticket), "");

		String requestData = ParamBuilder.getBposBindInfoParam(userCode, userTicket);
		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(getContext(), getContext().getClass().getName());
		CommonUtils.logMessage("req：" + requestData);
		volleyNetwork.setBaseUrl(Constants.apiUrl);
		volleyNetwork.setTimeoutMs(30000);
		volleyNetwork.sendRequest(requestData, new BeneficialPosBindInfoRequestSuccessListener(userCode, userTicket),
				new BeneficialPosBindInfoRequestErrorListener());
	}

	private class BeneficialPosBindInfoRequestSuccessListener implements Response.Listener<String> {
		private String userCode;
		private String userTicket;

		public BeneficialPosBindInfoRequestSuccessListener(String userCode1, String userTicket1) {
			this.userCode = userCode1;
			this.userTicket = userTicket1;
		}

		@Override
		public void onResponse(String res) {
			CommonUtils.logMessage("查询惠POS机具绑定状态 返回：" + res);
			DialogUtils.dismissProgress();
			// 判断结果码
			try {

				JSONObject jsonObjectt = new JSONObject(res);

				// Codes 1 and 4 both open BenefitPosBindingActivity in binding mode
				// ("bingdingflag"), 3 opens it in withdraw-and-bind mode ("tixianflag"), and 2
				// opens WithdrawActivity. Codes 5 and 6 show the server message, and its positive
				// button closes this screen; any other code does nothing.
				switch (jsonObjectt.getInt("error_code")) {

				case 1:
					// 绑定机具
					Intent bindMposIntent = new Intent(getContext(), BenefitPosBindingActivity.class);

					bindMposIntent.putExtra("flag", "bingdingflag");// 表示是绑定机具
					bindMposIntent.putExtra("userCode", userCode);
					bindMposIntent.putExtra("userTicket", userTicket);
					startActivity(bindMposIntent);

					break;
				case 2:
					// 跳至提现
					startActivity(new Intent(getContext(), WithdrawActivity.class));

					break;
				case 3:
					// 跳至绑定和提现
					Intent bingIntent = new Intent(getContext(), BenefitPosBindingActivity.class);

					bingIntent.putExtra("flag", "tixianflag");
					bingIntent.putExtra("userCode", userCode);
					bingIntent.putExtra("userTicket", userTicket);
					startActivity(bingIntent);// 跳至绑定和提现
					break;
				case 4:
					// 绑定机具
					Intent bindMposIntent1 = new Intent(getContext(), BenefitPosBindingActivity.class);

					bindMposIntent1.putExtra("flag", "bingdingflag");// 表示是绑定机具
					bindMposIntent1.putExtra("userCode", userCode);
					bindMposIntent1.putExtra("userTicket", userTicket);
					startActivity(bindMposIntent1);
					break;
				case 5:
					DialogUtils.showAlert(getContext(), "提示",
							jsonObjectt.getString("msg"), "", "知道了", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										break;
									case DialogInterface.BUTTON_POSITIVE:
										finish();
										break;
									default:
										break;
									}
								}
							}, false);
					break;

				case 6:
					DialogUtils.showAlert(getContext(), "提示",
							jsonObjectt.getString("msg"), "", "知道了", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										break;
									case DialogInterface.BUTTON_POSITIVE:
										finish();
										break;
									default:
										break;
									}
								}
							}, false);
					break;

				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private class BeneficialPosBindInfoRequestErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError e) {
			DialogUtils.dismissProgress();
			CommonUtils.handleErrorResponse(DeviceBindAddActivity.this, e);
		}
	}

	/**
	 * 绑定mpos机具
	 */
	final void startMposBinding() {
		Intent intent = new Intent();
		// Sends the bound mpos serial numbers as "listsn", with the credentials as "agentno" and
		// "userticket".
		intent = new Intent(DeviceBindAddActivity.this, MposBindingActivity.class);
		intent.putExtra("agentno", userCode);
		intent.putExtra("userticket", userTicket);
		intent.putStringArrayListExtra("listsn", mposSnList);
		startActivity(intent);
	}

	/**
	 * 绑定小精灵plus机具
	 */
	private void startElfPlusBinding() {
		startMisPlusBinding();
	}

	private void startMisPlusBinding() {
		Intent intent = new Intent();
		intent = new Intent(DeviceBindAddActivity.this, MISPlusBindingActivity.class);
		intent.putExtra("agentno", userCode);
		intent.putExtra("userticket", userTicket);
		intent.putStringArrayListExtra("listsn", misSnList);
		startActivity(intent);
	}

	/**
	 * 查询用户支持的设备
	 */
	private void checkSupportDevice() {
		// Cancelling the progress dialog on API 11 or higher reinitialises the shared request
		// queue.
		final VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(this, this.getClass().getName());
		DialogUtils.showProgressWithCancel(this, "加载中", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (Build.VERSION.SDK_INT >= 11) {
					volleyNetwork.initRequestQueue();
				}
			}
		});
		String req = ParamBuilder.getSupportDeviceParam(this, userCode, userTicket);
		CommonUtils.logMessage("netUserSupportDevice req：" + req);
		volleyNetwork.setBaseUrl(Constants.apiUrl);
		volleyNetwork.setTimeoutMs(30000);
		volleyNetwork.sendRequest(req, new Response.Listener<String>() {
			@Override
			public void onResponse(String res) {
				CommonUtils.logMessage("绑定mpos 返回：" + res);

				DialogUtils.dismissProgress();
				// The fresh response overwrites the flags parsed from cached data;
				// DeviceSupportListener then handles the same response.
				parseBindFlags(res);
				new DeviceSupportListener(DeviceBindAddActivity.this).handleResponse(res);
				// Every row already has a click listener from initViews; these lines set it again
				// and add the pressed background only for enabled types.
				if ("1".equals(mposFlag)) {
					mposLayout.setOnClickListener(DeviceBindAddActivity.this);
					mposLayout.setBackgroundResource(R.drawable.list_item_click);
				}
				if ("1".equals(posFlag)) {
					bposLayout.setOnClickListener(DeviceBindAddActivity.this);
					bposLayout.setBackgroundResource(R.drawable.list_item_click);
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError e) {
				DialogUtils.dismissProgress();
				CommonUtils.handleErrorResponse(DeviceBindAddActivity.this, e);

			}
		});
	}

	@Override
	public void initViews() {
		userCode = PrefsUtils.getStringPref(this, this.getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(this, this.getString(R.string.user_ticket), "");
		// The bind list is cached per user under device_response plus userCode; an empty or
		// unparsable value leaves both serial lists empty and the flags null.
		String bindListData = PrefsUtils.getStringPref(getContext(), this.getResources().getString(R.string.device_response)
				+ userCode, "");
		CommonUtils.logMessage("bindListData:" + bindListData);
		collectMposSns(bindListData);
		collectMisSns(bindListData);
		parseBindFlags(bindListData);
		mposLayout = (RelativeLayout) findViewById(R.id.rl_bind_device_add_mpos);
		elfLayout = (RelativeLayout) findViewById(R.id.rl_bind_device_add_elf);
		bposLayout = (RelativeLayout) findViewById(R.id.rl_bind_device_add_bpos);
		elfProLayout = (RelativeLayout) findViewById(R.id.rl_bind_device_add_elf_pro);
		elfPlusLayout = (RelativeLayout) findViewById(R.id.rl_bind_device_add_elf_plus);
		addLayout = (LinearLayout) findViewById(R.id.ll_bind_device_add);
		addLayout.setVisibility(View.GONE);

		// The request is asynchronous and the listeners below are attached at once, so rows answer
		// taps before the server replies, using the cached flags.
		checkSupportDevice();

		mposLayout.setOnClickListener(this);
		elfLayout.setOnClickListener(this);
		bposLayout.setOnClickListener(this);
		elfProLayout.setOnClickListener(this);
		elfPlusLayout.setOnClickListener(this);

	}

	@Override
	public void onPostInit() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_device_add);
		initActionBar();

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
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		String leftButton = null;
		String rightButton = "确定";
		switch (v.getId()) {
		case R.id.rl_bind_device_add_mpos: {
			// While mposFlag is still null, or mposMsg is empty, this falls to the binding branch.
			if ("0".equals(mposFlag) && !"".equals(mposMsg)) {

				DialogUtils.showAlert(getContext(), "提示", mposMsg, null, "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}, false);
			} else {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_binding, null);
				final CheckBox cbCheckBox = (CheckBox) view.findViewById(R.id.cb_add_binding);
				// Ticking the box stores false, so later taps skip the fee dialog and bind
				// directly; unticking stores true again.
				cbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						PrefsUtils.putBooleanPref(getContext(), getString(R.string.bind_deivce_add_dialog),
								!isChecked);

					}
				});
				// The fee dialog appears only while this preference (true by default) allows it
				// and fee text exists.
				if (PrefsUtils.getBooleanPref(getContext(), getString(R.string.bind_deivce_add_dialog), true)&& !"".equals(feeDisplay)) {
					DialogUtils.showAlertWithView(getContext(), "提示", feeDisplay,
							"确定", "取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_NEGATIVE:
										dialog.dismiss();
										break;
									case DialogInterface.BUTTON_POSITIVE:
										dialog.dismiss();
										startMposBinding();
										break;

									}
								}
							}, false, view);
				} else {
					startMposBinding();
				}
			}
			break;
		}
		case R.id.rl_bind_device_add_elf:
			Intent intent = new Intent(DeviceBindAddActivity.this, SlectSnActivtiy.class);
			startActivity(intent);
			break;
		case R.id.rl_bind_device_add_elf_pro:
			Intent proIntent = new Intent(DeviceBindAddActivity.this, MISProBingdingActivity.class);
			startActivity(proIntent);
			break;

		case R.id.rl_bind_device_add_elf_plus:
			startElfPlusBinding();
			break;

		case R.id.rl_bind_device_add_bpos:
			// An empty message with flag "1" opens web page type 34. Otherwise an alert is shown:
			// a non-empty message other than "仅限已提额用户" keeps the plain "确定" button, while that
			// exact text, or an empty or null message, gets the "去提额"/"下次在说" buttons.
			if ("".equals(posMsg) && "1".equals(posFlag)) {
				// 惠pos进入绑定流程
				Intent bposIntent = new Intent(DeviceBindAddActivity.this, QDWebViewActivity.class);
				bposIntent.putExtra("webtype", 34);
				startActivity(bposIntent);
				break;
			}
			if (!"".equals(posMsg) && posMsg != null) {

				if ("仅限已提额用户".equals(posMsg)){
					posMsg="仅限已提额用户";
					leftButton = "去提额";
					rightButton = "下次在说";
				}

			} else {
				posMsg="仅限已提额用户";
				leftButton = "去提额";
				rightButton = "下次在说";
			}
			DialogUtils.showAlert(getContext(), "提示", posMsg, leftButton, rightButton,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only a negative-button tap starts requestBindInfo; any other button
							// just closes the alert.
							if (which == DialogInterface.BUTTON_NEGATIVE) {
								requestBindInfo();
							}
						}
					}, false);
			
			break;
		}
	}
}

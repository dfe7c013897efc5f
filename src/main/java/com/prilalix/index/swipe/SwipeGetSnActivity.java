package com.prilalix.index.swipe;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.DriverKeyHelper;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.callback.CountCallback;
import com.prilalix.xqd.common.callback.TransferCallback;
import com.prilalix.xqd.common.driver.QDDrveSo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the serial number of an audio-jack reader of the type chosen on SlectSnActivtiy ("elf_used"
 * in requestStr) by swiping a card through it, and binds that reader to the merchant. Returns the
 * serial as "sn" with RESULT_OK once bound.
 */
public class SwipeGetSnActivity extends BaseActivity implements TransferCallback, CountCallback,
		View.OnClickListener {

	static final int MSG_INSERT_PROMPT = 101;
	static final int MSG_SUCCESS = 102;
	static final int MSG_DETECTING = 103;

	Handler mainHandler;
	Handler uiHandler;
	QDDrveSo driveSo;
	QDPayPluginApp app;
	TextView tvSn;
	Button btnBindSn;
	ImageView ivElf, ivElfEx, ivReceiptBankCard;
	private TextView statusText;
	String deviceSn = "", deviceSnBackup = "", trackData = "", cardNum = "";
	String deviceType = "", publicKey = "", privateKey = "";
	String userCode = "";
	private String userTicket = "";
	boolean continueAfterHide, continueAfterFinal, continueAfterFade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mainHandler = new SwipeGetSnActivityHandler(this, getMainLooper());
		uiHandler = new SwipeGetSnHandler(this, getMainLooper());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swipe_get_sn);
	}

	@Override
	public void initViews() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("读取设备号");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
		tvSn = (TextView) findViewById(R.id.tv_sn);
		statusText = (TextView) findViewById(R.id.tv_swipe_msg);
		btnBindSn = (Button) findViewById(R.id.btn_bind_sn);
		btnBindSn.setVisibility(View.GONE);
		btnBindSn.setOnClickListener(this);
		ivElf = (ImageView) findViewById(R.id.iv_elf);
		ivElfEx = (ImageView) findViewById(R.id.iv_elf_ex);
		ivReceiptBankCard = (ImageView) findViewById(R.id.iv_receipt_bank_card);
	}

	@Override
	public void loadData() {
		app = (QDPayPluginApp) getApplication();
		userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(this, getString(R.string.user_ticket), "");
		try {
			deviceSnBackup = new JSONObject(getIntent().getStringExtra("requestStr")).optString("elf_used", "");
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
		driveSo = QDDrveSo.getInstance(app);
		driveSo.setElfinNum(deviceSnBackup);
		driveSo.setDriveListener(this);
		driveSo.setElfinSatatusListener(this);
		driveSo.setOnPasswordView(false);
		onStatusChanged(false, 0);
		DialogUtils.showProgress(this, "加载中");
		send(ParamBuilder.getDriverListParam(this, "C311DC27444E4C8AAE0DC2EA59131368"),
				new SwipeGetSnResultListener(this), new SwipeGetSnInitErrorListener(this));
	}

	private void send(String request, com.android.volley.Response.Listener listener,
			com.android.volley.Response.ErrorListener errorListener) {
		VolleyNetwork network = VolleyNetwork.getInstance(this, getClass().getName());
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(60000);
		network.sendRequest(request, listener, errorListener);
	}

	void saveDriverList(JSONObject response) throws JSONException {
		SwipeCardActivity.saveDriverList(app.getDbAdapter(), CommonUtils.getAppVersionCode(this), response);
	}

	/** Picks the driver for the chosen reader type: 0 one-way (O), 1 two-way (T). */
	void checkAdxType() {
		driveSo.setCurrentAdxType(DriverKeyHelper.queryDriverType(this, deviceSnBackup, app.getDbAdapter()));
	}

	void onStatusChanged(boolean ready, int status) {
		statusText.setText(SwipeCardActivity.statusText(ready, status));
		continueAfterHide = status == 0;
		continueAfterFinal = status == 0;
		continueAfterFade = ready;
		if (status == 0) {
			uiHandler.sendEmptyMessage(MSG_INSERT_PROMPT);
		} else if (ready) {
			uiHandler.sendEmptyMessage(MSG_SUCCESS);
		}
	}

	/** The reader slides into the jack. */
	void playBindAnimation() {
		ivElf.setVisibility(View.VISIBLE);
		SwipeCardActivity.animate(ivElf, 0, 0, -1, 0, new SwipeGetSnAnimFinalListener(this));
	}

	/** The reader slides back out. */
	void playEndAnimation() {
		SwipeCardActivity.animate(ivElf, 0, 0, 0, -1, new SwipeGetSnAnimHideListener(this));
	}

	/** The card passes through the reader. */
	void playStartAnimation() {
		ivElfEx.setVisibility(View.VISIBLE);
		ivReceiptBankCard.setVisibility(View.VISIBLE);
		SwipeCardActivity.animate(ivReceiptBankCard, -1, 1, 0, 0, new SwipeGetSnAnimFadeListener(this));
	}

	/**
	 * A card went through: a two-way reader is then asked for its serial number, and message 36
	 * shows it.
	 */
	void verifyNetwork() {
		if (!CommonUtils.isNetworkConnected(this)) {
			showToast("无网络连接");
			return;
		}
		new Thread() {
			@Override
			public void run() {
				if (driveSo.getCurrentAdxType() == 1) {
					driveSo.getDeviceNumber();
				}
				mainHandler.sendEmptyMessage(36);
			}
		}.start();
	}

	/** Asks for the keys of a one-way reader whose serial came with the track data. */
	void sendSwipeRequest(String serial, String track, String chosenType) {
		DialogUtils.showProgress(this, "加载中");
		send(ParamBuilder.getDeviceKeyParam(this, userCode, userTicket, chosenType, serial),
				new SwipeGetSnKeyListener(this, track), new SwipeGetSnKeyErrorListener(this));
	}

	@Override
	public void onClick(View v) {
		DialogUtils.showProgress(this, "绑定中");
		send(ParamBuilder.getDeviceBindParam(userCode, userTicket, deviceSn, Constants.smallSpiritName, "",
				CommonUtils.getAppVersionName(this)), new SwipeGetSnBindResultListener(this),
				new SwipeGetSnBindErrorListener(this));
	}

	/** Refreshes the merchant's bound devices that the other screens read. */
	void queryDeviceState() {
		send(ParamBuilder.getBindListParam(this, userCode, userTicket, ""), new SwipeGetSnBindListListener(this),
				new SwipeGetSnSilentErrorListener(this));
	}

	void exitPage() {
		setResult(RESULT_OK, new Intent().putExtra("sn", deviceSn));
		finish();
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
		mainHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		if (driveSo != null) {
			driveSo.onDestroy();
		}
		super.onDestroy();
	}

	// The driver calls these from its own threads.

	@Override
	public void onCount(int status) {
		mainHandler.sendEmptyMessage(status);
	}

	@Override
	public void onCode(int code) {
		mainHandler.sendEmptyMessage(code);
	}

	@Override
	public void onMessage(String serial) {
		if (serial != null && !"".equals(serial)) {
			deviceSn = serial;
		}
	}

	@Override
	public void onStatus(String track, int status) {
		trackData = track;
	}

	@Override
	public void onPacket(String card, String serial, String type, String publicKey, String privateKey,
			String track) {
		cardNum = card;
		trackData = track;
		deviceType = type;
		mainHandler.sendEmptyMessage(300);
	}
}

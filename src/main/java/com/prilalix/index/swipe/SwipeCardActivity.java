package com.prilalix.index.swipe;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.prilalix.xqd.common.db.DriverDatabase;
import com.prilalix.xqd.common.driver.QDDrveSo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card swipe on the audio-jack reader (小精灵): loads the driver list, waits for the reader in the
 * jack, reads the card through QDDrveSo, checks the card with the server (asking its questions
 * when it has any) and then opens the PIN screen. reqType 602 is a balance query, 601 and 610 a
 * payment of payMoney from requestStr, 607 and 608 a transfer.
 */
public class SwipeCardActivity extends BaseActivity implements TransferCallback, CountCallback {

	static final int MSG_INSERT_READER = 101;
	static final int MSG_READY = 102;
	static final int MSG_CHECKING = 103;

	/** The app key that the driver list is asked for with. */
	private static final String DRIVER_APP_KEY = "C311DC27444E4C8AAE0DC2EA59131368";

	Handler handler;
	Handler uiHandler;
	Handler locationHandler;
	QDDrveSo driver;
	QDPayPluginApp payPluginApp;
	ImageView elfImage, elfExImage, receiptCardImage;
	private TextView statusText, snText, moneyText, merchantText;
	private LinearLayout userDataLayout;

	int requestType;
	String elfinNum = "", pendingNum = "", trackData = "", cardNumber = "";
	String deviceType = "", publicKey = "", privateKey = "", city = "";
	/** The answers to the server's questions, as a bit string, sent back as the answer data. */
	String fee = "";
	JSONArray questions = new JSONArray();
	int questionIndex;
	boolean detecting, swipeEnabled, showInsertHint;
	private String payMoney = "", addInfo = "", uuid = "";
	private String userCode = "", userTicket = "", userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		handler = new SwipeCardHandler(this, getMainLooper());
		uiHandler = new SwipeCardUiHandler(this, getMainLooper());
		locationHandler = new SwipeCardMessageHandler(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swipe_card);
	}

	@Override
	public void initViews() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("刷卡");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
		statusText = (TextView) findViewById(R.id.tv_swipe_msg);
		snText = (TextView) findViewById(R.id.tv_default_sn);
		moneyText = (TextView) findViewById(R.id.tv_dealmoney_value);
		merchantText = (TextView) findViewById(R.id.tv_merchant_value);
		userDataLayout = (LinearLayout) findViewById(R.id.ll_user_data);
		elfImage = (ImageView) findViewById(R.id.iv_elf);
		elfExImage = (ImageView) findViewById(R.id.iv_elf_ex);
		receiptCardImage = (ImageView) findViewById(R.id.iv_receipt_bank_card);
	}

	@Override
	public void loadData() {
		payPluginApp = (QDPayPluginApp) getApplication();
		requestType = getIntent().getIntExtra("reqType", 602);
		userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(this, getString(R.string.user_ticket), "");
		userName = PrefsUtils.getStringPref(this, getString(R.string.user_name), "");
		String requestStr = getIntent().getStringExtra("requestStr");
		try {
			if (requestStr != null && !"".equals(requestStr)) {
				JSONObject request = new JSONObject(requestStr);
				payMoney = request.optString("payMoney", "");
				addInfo = request.optString("addInfo", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		payMoney = CommonUtils.formatAmount(payMoney);
		// The bound reader is stored as "小精灵,SERIAL" per user.
		String[] bound = PrefsUtils.getStringPref(this, getString(R.string.bind_deivce_default) + userCode, "")
				.split(",");
		if (bound.length > 1) {
			elfinNum = bound[1];
		}
		snText.setText(elfinNum);
		if (requestType == 602) {
			userDataLayout.setVisibility(View.GONE);
		} else {
			moneyText.setText(payMoney + " 元");
			merchantText.setText(userName);
		}
		locationHandler.sendEmptyMessage(0);
		driver = QDDrveSo.getInstance(payPluginApp);
		driver.setElfinNum(elfinNum);
		driver.setDriveListener(this);
		driver.setElfinSatatusListener(this);
		driver.setOnPasswordView(false);
		onDriverStatus(false, 0);
		requestDriverList();
	}

	/** Asks for the driver list; its answer (message 34) loads the drivers. */
	private void requestDriverList() {
		DialogUtils.showProgress(this, "加载中");
		send(ParamBuilder.getDriverListParam(this, DRIVER_APP_KEY), new SwipeCardConsumeCheckResponseListener(this),
				new SwipeCardConsumeCheckErrorListener(this));
	}

	private void send(String request, com.android.volley.Response.Listener<String> listener,
			com.android.volley.Response.ErrorListener errorListener) {
		VolleyNetwork network = VolleyNetwork.getInstance(this, getClass().getName());
		CommonUtils.logMessage("req sent");
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(60000);
		network.sendRequest(request, listener, errorListener);
	}

	/** Stores the Android drivers of "驱动列表" for this app version, as SlectSnActivtiy does. */
	void saveDriverList(JSONObject response) throws JSONException {
		saveDriverList(payPluginApp.getDbAdapter(), CommonUtils.getAppVersionCode(this), response);
	}

	static void saveDriverList(DriverDatabase db, int appVersion, JSONObject response) throws JSONException {
		JSONArray list = response.getJSONArray("驱动列表");
		for (int i = 0; i < list.length(); i++) {
			JSONObject info = list.getJSONObject(i);
			if ("android".equals(info.getString("os"))) {
				ContentValues values = new ContentValues();
				values.put("type", info.getString("type").substring(0, 2));
				for (String key : new String[] {"name", "os", "drivertype", "driverversion", "driver", "eqstyle"}) {
					values.put(key, info.getString(key));
				}
				values.put("app_version", appVersion);
				// A row already stored for this version is updated, not added again.
				if (!db.updateRows("driver_type", values, "app_version = ? and type = ? and name = ? and os = ?"
						+ " and drivertype = ? and driverversion = ? and driver = ?", new String[] {String.valueOf(appVersion),
						values.getAsString("type"), values.getAsString("name"), values.getAsString("os"),
						values.getAsString("drivertype"), values.getAsString("driverversion"), values.getAsString("driver")})) {
					db.insertRow("driver_type", values);
				}
			}
		}
	}

	/** Picks the driver for the bound reader's serial: type 0 one-way (O), 1 two-way (T). */
	void refreshAdxType() {
		int type = DriverKeyHelper.queryDriverType(this, elfinNum, payPluginApp.getDbAdapter());
		CommonUtils.logMessage("adxType:" + type + " version:" + DriverKeyHelper.selectedVersion);
		driver.setCurrentAdxType(type);
	}

	/** Shows what the reader is doing; ready means a card may be swiped now. */
	void onDriverStatus(boolean ready, int status) {
		swipeEnabled = ready;
		detecting = status == 0 || status == 1;
		showInsertHint = status == 0;
		statusText.setText(statusText(ready, status));
		if (status == 0) {
			uiHandler.sendEmptyMessage(MSG_INSERT_READER);
		} else if (ready) {
			uiHandler.sendEmptyMessage(MSG_READY);
		}
	}

	/** The words for a reader status that QDDrveSo reports (see SwipeCardHandler). */
	static String statusText(boolean ready, int status) {
		switch (status) {
		case 0:
			return "请插入刷卡器";
		case 1:
			return "正在检测刷卡器...";
		case 13:
			return "刷卡器检测失败";
		default:
			return ready ? "请刷卡" : "正在读卡，请稍候";
		}
	}

	/** The reader slides into the jack. */
	void playEntryAnimation() {
		elfImage.setVisibility(View.VISIBLE);
		animate(elfImage, 0, 0, -1, 0, new SwipeCardFinishAnimationListener(this));
	}

	/** The reader slides back out; the insert hint repeats while no reader is in. */
	void playReturnAnimation() {
		animate(elfImage, 0, 0, 0, -1, new SwipeCardHideAnimationListener(this));
	}

	/** The card passes through the reader; repeats while a swipe is awaited. */
	void playCardToBankAnimation() {
		elfExImage.setVisibility(View.VISIBLE);
		receiptCardImage.setVisibility(View.VISIBLE);
		animate(receiptCardImage, -1, 1, 0, 0, new SwipeCardFlipAnimationListener(this));
	}

	/** Moves the view by the fractions of its size given, after a pause (the hints repeat). */
	static void animate(final View view, float fromX, float toX, float fromY, float toY,
			Animation.AnimationListener listener) {
		final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(1200);
		animation.setAnimationListener(listener);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.startAnimation(animation);
			}
		}, 600);
	}

	/**
	 * Checks the swiped card with the server: the balance query for 602, the payment check
	 * otherwise. answered sends the answers in fee after the server's questions.
	 */
	void initDriver(boolean answered) {
		if (!CommonUtils.isNetworkConnected(this)) {
			showError("无网络连接");
			return;
		}
		DialogUtils.showProgress(this, "处理中..");
		uuid = CommonUtils.generateUuid();
		String network = CommonUtils.getNetworkType(this);
		String request;
		if (requestType == 602) {
			request = ParamBuilder.getQueryParam(this, Constants.smallSpiritName, uuid, elfinNum, deviceType,
					trackData, city, "", userCode, userName, userTicket, network, fee, elfinNum, null);
		} else {
			request = ParamBuilder.getQueryParamAlt(this, Constants.smallSpiritName, city, elfinNum, uuid, elfinNum,
					payMoney, deviceType, trackData, userCode, userName, userTicket, fee, network, addInfo, null);
		}
		if (answered) {
			send(request, new SwipeCardProblemResponseListener(this), new SwipeCardProblemErrorListener(this));
		} else if (requestType == 602) {
			send(request, new SwipeCardCheckResponseListener(this), new SwipeCardCheckErrorListener(this));
		} else {
			send(request, new SwipeCardConsumeResponseListener(this), new SwipeCardConsumeErrorListener(this));
		}
	}

	/** Asks for the keys of a one-way reader whose serial came with the track data. */
	void requestCardQuery(String deviceSn, String track, String trackSn) {
		DialogUtils.showProgress(this, "加载中");
		send(ParamBuilder.getDeviceKeyParam(this, userCode, userTicket, deviceSn, trackSn),
				new SwipeCardKeyDownloadResponseListener(this, track), new SwipeCardKeyDownloadErrorListener(this));
	}

	/** Shows the server's question questionIndex: type 1 a notice, type 2 a yes/no question. */
	void loadQuestion() {
		JSONObject question = questions.optJSONObject(questionIndex);
		if (question == null) {
			showMessage("请重新插入设备");
			return;
		}
		String text = question.optString("problem_text").replaceAll("\\\\n", "\n");
		if ("1".equals(question.optString("problem_type"))) {
			DialogUtils.showAlert(this, null, text, "确认", null, new SwipeCardNextCallback(this), true);
		} else if ("2".equals(question.optString("problem_type"))) {
			DialogUtils.showAlert(this, question.optString("title"), text, question.optString("answer_yes_text"),
					question.optString("answer_no_text"),
					new SwipeCardStepCallback(this, question.optString("problem_number")), true);
		} else {
			showMessage("请重新插入设备");
		}
	}

	void toInputPassword() {
		Intent intent = new Intent(this, InputPasswordActivity.class);
		intent.putExtra("cardNum", cardNumber);
		intent.putExtra("elfinNum", elfinNum);
		intent.putExtra("trackData", trackData);
		intent.putExtra("swipeType", Constants.smallSpiritName);
		intent.putExtra("deviceType", Constants.smallSpiritName);
		intent.putExtra("payMoney", payMoney);
		intent.putExtra("uuid", uuid);
		intent.putExtra("reqType", requestType);
		intent.putExtra("addInfo", addInfo);
		intent.putExtra("bean", getIntent().getSerializableExtra("bean"));
		driver.setOnPasswordView(true);
		startActivityForResult(intent, 10);
	}

	void showError(String message) {
		showErrorDialog(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			// The PIN screen's "response" goes back to the caller with RESULT_OK.
			if (resultCode == RESULT_OK && data != null) {
				setResult(RESULT_OK, new Intent().putExtra("response", data.getStringExtra("response")));
			}
			finish();
		}
	}

	/** A payment (601) may switch to another bound device. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (requestType == 601) {
			MenuItem item = menu.add("切换设备");
			MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setOnMenuItemClickListener(new SwipeCardDeviceBindMenuListener(this));
		}
		return true;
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
		handler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		if (driver != null) {
			driver.onDestroy();
		}
		super.onDestroy();
	}

	// The driver calls these from its own threads; each is handed to the main thread.

	@Override
	public void onCount(int status) {
		handler.sendEmptyMessage(status);
	}

	@Override
	public void onCode(int code) {
		handler.sendEmptyMessage(code);
	}

	@Override
	public void onMessage(String serial) {
		if (serial != null && !"".equals(serial)) {
			pendingNum = serial;
		}
	}

	@Override
	public void onStatus(String track, int status) {
		trackData = track;
	}

	/** A card was read: its number, the reader's serial, the driver type, the keys, the track. */
	@Override
	public void onPacket(String cardNum, String serial, String type, String publicKey, String privateKey,
			String track) {
		cardNumber = cardNum;
		trackData = track;
		deviceType = type;
		handler.sendEmptyMessage(300);
	}
}

/*
 * Runs a card-swipe screen that drives an audio-jack card reader through the shared static
 * AudioLib, reads track data from it and sends that data to the server as a query, payment or
 * transfer request chosen by reqType. processLogic reads the intent and preferences, loadData
 * binds views and starts the audio library, and fillUI fills the rows. The reader's callbacks
 * (headset, initialization, serial number, battery, track data) mostly post delayed message codes
 * to uiHandler, a SwipeCardHandler. A successful read is split into track data and MAC and
 * dispatched by reqType. Server replies may run a question dialog or open InputPasswordActivity,
 * whose result is handed back to this activity's caller.
 */
package com.prilalix.index.mispro;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zng.sdk.lib.AudioLib;
import zng.sdk.lib.interfaces.AudioListener;
import zng.sdk.lib.interfaces.CommandListener;

public class MISProSwipeCardActivity extends BaseActivity implements
		View.OnClickListener, AudioListener,CommandListener {
	private TextView snView, dealMoneyView;
	private TextView merchantView, swipeMsgView, swipeHintView;
	private TextView  serviceTypeView;
	private ImageView batteryView;
	private LinearLayout userDataLayout;
	private RelativeLayout listItemLayout, batteryLayout;
	/**
	 * deviceSn starts from the saved device binding in processLogic and is replaced by the
	 * reader's own serial in onGetTerminalSN.
	 */
	private String deviceSn = "", queryToken = "",addInfo="";
	/**
	 * Sent with every request; replaced by the server's answer_data output when a reply asks a
	 * question (result "2").
	 */
	String answerData = "";
	private String userTicket = "", userCode = "", userName = "";
	private int reqType;
	/**
	 * Sent as the device code in every request built here.
	 */
	private static String deviceCode = "DDDD";
	/**
	 * Holds the last 8 characters of a successful track read; stays a single space until then.
	 */
	private String deviceId = "", mac = " ";
	private RequestInfo swipeBean = null;
	private String trackData, serviceType;
	String payMoney;
	private String problemText = "", answerYesText = "", answerNoText = "",
			problemType = "", cancelFlag = "", problemNumber = "",
			problemTitle = "";
	private String cardNumber,uuid;
	/**
	 * Set once the reader asks for a card. onDestroy sends a give-up command only while it is set,
	 * and openPasswordInput clears it and detaches the command listener.
	 */
	boolean swipeWaiting;
	/**
	 * Checked by showConfirmDialog and reset to false by showProblem.
	 */
	private boolean dialogShowing = false;
	/**
	 * Index into problemList of the question that showProblem shows.
	 */
	int problemIndex = 0;
	JSONArray problemList;
	/**
	 * Static, so it can outlive this activity; restartAudioPolling only acts on it when its
	 * context is this instance.
	 */
	public static AudioLib audioLib = null;
	private final int statusUnknown = -1, statusIdle = 0, statusReady = 1;
	/**
	 * Stops repeated headset-plug events from restarting initialization until resetState clears
	 * it.
	 */
	private boolean headsetInitialized;
	private int currentStatus = statusUnknown;
	private final String tradeCodeDefault = "00", tradeCodeAlt = "31";
	/**
	 * Starts true so sendAudioInitial2 works before the first headset callback arrives.
	 */
	boolean headsetPlugged = true;
	/**
	 * audioPending marks a started initialization and is consumed by the first success report.
	 * dialogPending is set while a blocking notice is open; track results are ignored until a
	 * successful give-up clears it.
	 */
	private boolean audioPending, dialogPending;

	/**
	 * Message codes posted to uiHandler by the reader callbacks.
	 */
	private final int msgAudioStart = 100, msgSnReady = 10, msgSwipeReady = 11,
			msgTrackReady = 12, msgTrackTimeout = 13, msgRetryRead = 14,
			msgHeadsetOff = 15, msgStatusRetry = 16;
	/**
	 * responseDelayMs is the pause between a reader reply and the next step posted to uiHandler.
	 */
	private final long responseDelayMs = 600, idleTimeoutSec = 120;
	private Handler uiHandler = new SwipeCardHandler(this);

	/**
	 * For "PASS" data longer than 10 characters, the last 8 become the MAC, the 2 before them are
	 * dropped and the rest is the track. Example: 50 characters give mac = chars 42–49 and
	 * trackData = chars 0–39. Data of 10 or fewer characters is dropped silently. Checksum and
	 * length errors reschedule a read.
	 */
	private void handleSwipeResult(String messge, String data) {
		DialogUtils.dismissProgress();
		if (messge.equalsIgnoreCase("PASS")) {
			if (data.length() > 1) {
				CommonUtils.logMessage("track_data length : " + data.length());
				int n = data.length();
				if (n > 10) {
					mac = data.substring(n - 8, n);
					n -= 10;
					trackData = data.substring(0, n);
					CommonUtils.logMessage("trackData length:" + trackData.length());
					trackData = trackData.toUpperCase();
					// The card number is parsed from the upper-cased track so the password screen
					// can receive it.
					cardNumber = CommonUtils
							.parseHexPayload(trackData);
					dispatchByReqType();
				}
			}
		} else if (messge.equalsIgnoreCase("ACK_ReadICCard")) {
			// A chip card is being read, so a progress dialog covers the wait until the next
			// result.
			DialogUtils.showProgressWithCancel(
					MISProSwipeCardActivity.this, "处理中..", false,
					false, null);
		} else if (messge
				.equalsIgnoreCase(Constants.insertCardPrompt)) {
			showSwipePrompt();
		} else if (messge.equalsIgnoreCase(Constants.swipeErrorPrompt)) {
			DialogUtils.dismissProgress();
			showMessage(getString(R.string.tv_swipe_error_notice));
		} else if (messge.equalsIgnoreCase("ACK_ShowUseICCard")) {
			DialogUtils.dismissProgress();
			showNotice("该卡为芯片卡，请插卡");
		} else if (messge
				.equalsIgnoreCase("ACK_ShowDemoteTransaction")) {
			DialogUtils.dismissProgress();
			// This notice blocks the screen: dialogPending makes onGetTrackData ignore results
			// until onGiveUpAction reports success.
			showBlockingNotice("读卡失败/卡中途拔出, 请重试");
		} else if (messge.equalsIgnoreCase("Parameter error")) {
			DialogUtils.dismissProgress();
			CommonUtils.logMessage("getTrackData messge"
					+ messge);
		} else if (messge.equalsIgnoreCase("CRC error")
				|| messge.equalsIgnoreCase("messgeParameter error")
				|| messge.equalsIgnoreCase("Receiver length error")) {
			DialogUtils.dismissProgress();
			// Removes any pending read message of the same kind and posts a new one, so the error
			// retries without a duplicate.
			retryTrackRead();
		} else {
			CommonUtils.logMessage("getTrackData messge"
					+ messge);
		}
	}

	/**
	 * Builds a transfer request from swipeBean plus the track data. swipeBean is only loaded for
	 * reqType 607 or 608, which are also the only types that reach this method. Each call makes a
	 * new uuid, which openPasswordInput later passes on. The timeout is 60 seconds.
	 */
	private void sendPaymentRequest(String serviceName, String deviceCode2,
			String deviceType, String transferType) {
		if (!CommonUtils.isNetworkConnected(MISProSwipeCardActivity.this)) {
			showMessage("无网络连接");
			return;
		}
		DialogUtils.showProgress(MISProSwipeCardActivity.this, "加载中");
		uuid = CommonUtils.generateUuid();
		String reqStr = ParamBuilder.getTransferParam(
				MISProSwipeCardActivity.this, Constants.cardReaderProName, deviceId, deviceType,
				uuid, serviceName, swipeBean.getTransferAmount(), deviceCode2,
				trackData, userCode, userName, userTicket, answerData,
				CommonUtils.getNetworkType(MISProSwipeCardActivity.this),
				swipeBean.getPayeeAccount(), swipeBean.getPayeeName(), swipeBean.getPayeeBank(),
				swipeBean.getPayeeBankCode(), swipeBean.getFee(), swipeBean.getPhone(),
				swipeBean.getRemark(), transferType,"");
		// ParsingResponseListener and NetworkErrorListener receive the reply, each holding this
		// activity.
		VolleyNetwork request = VolleyNetwork.getInstance(
				MISProSwipeCardActivity.this, getClass().getName());
		CommonUtils.logMessage("req sent");
		request.setBaseUrl(Constants.apiUrl);
		request.setTimeoutMs(60000);
		request.sendRequest(reqStr, new ParsingResponseListener(
				MISProSwipeCardActivity.this), new NetworkErrorListener(
				MISProSwipeCardActivity.this));
	}

	/**
	 * Raises dialogPending before showing the alert, so track data is ignored while it is open.
	 * Confirming runs GiveUpListener.
	 */
	private void showBlockingNotice(String message) {
		dialogPending = true;
		String text;
		text = message;
		DialogUtils.showAlert(this, "提示", text, "确定", null,
				new GiveUpListener(this), false);
	}

	/**
	 * Passes no callback, so closing this notice does not trigger any further step.
	 */
	private void showNotice(String message) {
		String text;
		text = message;
		DialogUtils.showAlert(this, "提示", text, "确定", null, (com.prilalix.xqd.common.callback.ResultCallback) null, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swipe_card_mis_pro);
		setupActionBar();
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so the reader can still be told to give up while this
		// activity owns it.
		restartAudioPolling("onDestroy()");
		super.onDestroy();
	}

	private void restartAudioPolling(String statusText) {
		CommonUtils.logMessage("I am " + statusText);
		// Only the activity that created the current AudioLib may cancel its swipe; a newer screen
		// may already own the static instance.
		if (audioLib != null && audioLib.context == this) {
			CommonUtils.logMessage("null!=audioLib :" + audioLib);
			if (swipeWaiting) {
				audioLib.cmdGiveUpAction();
			}
			// After 400 ms, msgHeadsetOff is posted to uiHandler.
			uiHandler.sendEmptyMessageDelayed(msgHeadsetOff, 400);
		}
	}

	/**
	 * Maps the reader's energy label, ignoring case, to one of four images. Null or unknown labels
	 * show the lowest image. The battery row is made visible only for "1/3".
	 */
	private void updateBatteryLevel(String energy) {
		CommonUtils.logMessage("energy = " + energy);
		if (energy != null) {
			if ("Empty".equalsIgnoreCase(energy)) {
				batteryView.setBackgroundResource(R.drawable.image_battery_1);
			} else if ("1/3".equalsIgnoreCase(energy)) {
				batteryView.setBackgroundResource(R.drawable.image_battery_2);
				batteryLayout.setVisibility(View.VISIBLE);
			} else if ("2/3".equalsIgnoreCase(energy)) {
				batteryView.setBackgroundResource(R.drawable.image_battery_3);
			} else if ("full".equalsIgnoreCase(energy)) {
				batteryView.setBackgroundResource(R.drawable.image_battery_4);
			} else {
				batteryView.setBackgroundResource(R.drawable.image_battery_1);
			}
		} else {
			batteryView.setBackgroundResource(R.drawable.image_battery_1);
		}
	}

	/**
	 * The old static instance is stopped before being replaced, and this activity becomes both
	 * listeners. If anything throws, the error is only logged.
	 */
	private void initAudioLib() {
		try {
			if (audioLib != null)
				audioLib.audioStop();
			audioLib = new AudioLib(this, true);
			audioLib.setCommandListener(this);
			audioLib.setAudioListener(this);
			audioLib.audioStart();
			Log.v("audioLib", "Request AudioFocus : "
					+ audioLib.getAudioFocus());
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("audioLib", "Audio initial failed : " + e.toString());
		}
	}

	/**
	 * Does nothing while the headset is reported unplugged. It creates the library on demand and
	 * sends the init command; the outcome arrives in onAudioConnectState.
	 */
	final void sendAudioInitial2() {
		boolean bool = headsetPlugged;
		if (bool) {
			CommonUtils.logMessage("sendAudioInitial()");
			if (audioLib == null)
				initAudioLib();
			audioLib.cmdInitial();
		}
	}

	/**
	 * The up arrow set here finishes the activity through onOptionsItemSelected.
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("刷卡");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	private void showDeviceInserted() {
		swipeMsgView.setTextColor(getResources().getColor(R.color.white));
		swipeMsgView.setText("设备已插入");
		swipeHintView.setVisibility(View.INVISIBLE);
	}

	private void showInsertDevice() {
		swipeMsgView.setTextColor(getResources().getColor(R.color.white));
		swipeMsgView.setText("请插入设备");
		swipeHintView.setVisibility(View.INVISIBLE);

	}

	/**
	 * Also sets swipeWaiting, which later decides whether a give-up command or listener detach is
	 * needed.
	 */
	private void showSwipePrompt() {
		swipeWaiting = true;
		swipeMsgView.setTextColor(getResources().getColor(R.color.white));
		swipeMsgView.setText("请刷卡/插卡");
		swipeHintView.setVisibility(View.VISIBLE);
		swipeHintView.setText("若设备长时间未响应，请拔插设备重试");
	}

	private void showRecognizeFailed() {
		swipeMsgView.setTextColor(getResources().getColor(R.color.white));
		swipeMsgView.setText("设备识别失败，请插拔设备重试");
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.gesture_text_shake);
		swipeMsgView.startAnimation(animation);
	}

	/**
	 * Gates every reader callback: when offline it closes any progress dialog, shows a message and
	 * returns false.
	 */
	private boolean checkNetworkAvailable() {
		boolean available = CommonUtils
				.isNetworkConnected(MISProSwipeCardActivity.this);
		if (!available) {
			DialogUtils.dismissProgress();
			showMessage("无网络连接");
		}
		return available;
	}

	/**
	 * Only opens a progress dialog if none is already showing, so retries do not stack dialogs.
	 * deviceSn fills two of the query fields. The reply goes to ResultDescResponseListener and
	 * errors to LogErrorListener.
	 */
	private void requestPaymentInfo() {
		if (!CommonUtils.isNetworkConnected(MISProSwipeCardActivity.this)) {
			showMessage("无网络连接");
			return;
		}
		if (DialogUtils.progressDialog == null
				|| !DialogUtils.progressDialog.isShowing())
			DialogUtils.showProgressWithCancel(MISProSwipeCardActivity.this,
					"处理中..", false, false, null);
		uuid = CommonUtils.generateUuid();
		String reqStr = ParamBuilder.getQueryParamAlt(MISProSwipeCardActivity.this,
				Constants.cardReaderProName, CommonUtils.getLocationJson(MISProSwipeCardActivity.this),
				deviceSn, uuid, deviceSn, payMoney,
				deviceCode, trackData, userCode, userName, userTicket,
				answerData, CommonUtils.getNetworkType(MISProSwipeCardActivity.this),addInfo,null);

		VolleyNetwork request = VolleyNetwork.getInstance(this, getClass().getName());
		CommonUtils.logMessage("req sent");
		request.setBaseUrl(Constants.apiUrl);
		request.setTimeoutMs(60000);
		request.sendRequest(reqStr, new ResultDescResponseListener(
				MISProSwipeCardActivity.this), new LogErrorListener(
				MISProSwipeCardActivity.this));
	}

	/**
	 * reqType 602 sends a check query and 601 or 610 a payment request. 607 sends a "transfer" and
	 * 608 a "payforcreditcard" transfer. Any other value sends nothing.
	 */
	final void dispatchByReqType() {
		switch (reqType) {
		case 602:
			requestCheckQuery();
			break;
		case 601:
		case 610:
			requestPaymentInfo();
			break;
		case 607:
			sendPaymentRequest(deviceSn, deviceCode, Constants.cardReaderProName, "transfer");
			break;
		case 608:
			sendPaymentRequest(deviceSn, deviceCode, Constants.cardReaderProName, "payforcreditcard");
			break;
		default:
			break;
		}
	}

	/**
	 * 602 posts msgTrackReady after 500 ms; every other type posts msgTrackTimeout after
	 * responseDelayMs (600 ms).
	 */
	final void scheduleTrackRead() {
		if (602 == reqType) {
			CommonUtils.logMessage("sendaGetTrack reqType = " + reqType);
			uiHandler.sendEmptyMessageDelayed(msgTrackReady, 500);
		} else {
			uiHandler.sendEmptyMessageDelayed(msgTrackTimeout, responseDelayMs);
		}
	}

	/**
	 * Returns to idle and clears headsetInitialized, so the next headset plug runs the full
	 * initialization again.
	 */
	final void resetState() {
		headsetInitialized = false;
		audioPending = false;
		swipeWaiting = false;
		currentStatus = statusIdle;
	}

	/**
	 * Removes the message that scheduleTrackRead is about to post, so only one read request is
	 * ever pending.
	 */
	private void retryTrackRead() {
		int msg = msgTrackTimeout;
		if (602 == reqType) {
			msg = msgTrackReady;
		}
		uiHandler.removeMessages(msg);
		scheduleTrackRead();
	}

	/**
	 * Builds the read command as a hex string with fixed prefixes, containing the timeout, the
	 * date (yyMMdd), the time (HHmmss), the amount and trade_code, then sends it to the reader.
	 */
	public void sendGetTrackCommand(String trade_code, String money,
			long idle_time_out) {
		SimpleDateFormat format1 = new SimpleDateFormat("yyMMdd");
		Date date1 = new Date(System.currentTimeMillis());
		String str_trans_date = format1.format(date1);

		SimpleDateFormat format2 = new SimpleDateFormat("HHmmss");
		String str_trans_time = format2.format(date1);

		// A null money keeps this default. Otherwise yuan are turned into 12 whole-cent digits:
		// "12.50" becomes 1250, then "000000001250".
		String str_money = "000000000002"; // 默认为 000000000002
		if (money != null) {
			str_money = String.format("%012.0f",
					Double.valueOf(money) * Double.valueOf(100.00));
		}

		String str_time_out2 = "FF"; // 默认时间为FF长等待
		// A negative timeout means wait indefinitely ("FF"). Values from 0 to 127 become two
		// upper-case hex digits, so 120 becomes "78" and 5 becomes "05". Larger values are capped
		// at "7F".
		if (idle_time_out < 0) {
			str_time_out2 = "FF"; // 默认时间为FF长等待
		} else if (idle_time_out <= 127) {
			str_time_out2 = Long.toHexString(idle_time_out).toUpperCase();// 转换成16进制大写
			if (str_time_out2.length() == 1) {
				str_time_out2 = "0" + str_time_out2;
			}
		} else {
			str_time_out2 = "7F";
		}
		CommonUtils.logMessage("str_time_out2 = " + str_time_out2);

		String str_date = "01"
				+ str_time_out2 // 空闲等待超时时间
				+ "03"
				+ str_trans_date // 交易日期
				+ "03"
				+ str_trans_time // 交易时间
				+ "06"
				+ str_money // 金额
				+ "0600000000000001"
				+ trade_code;
		audioLib.cmdGetTrackData(str_date);
	}

	/**
	 * Shows nothing while dialogShowing is set. problemNumber goes to SwipeStepCallback, which
	 * handles the answer.
	 */
	public void showConfirmDialog(String title, String message, String ok_txt,
			String cancel_txt, String problemNumber, String cancelFlag,
			boolean cancel) {
		if (!dialogShowing) {
			DialogUtils.showAlert(this, title, message, ok_txt, cancel_txt,
					new SwipeStepCallback(this, problemNumber), true);
		}
	}

	/**
	 * Result "1" opens the password screen. "2" stores the answer data and question list and shows
	 * the current question. Any other result is ignored, and JSON errors are only logged.
	 */
	public void handleServerResponse(JSONObject json) {
		try {
			String result = json.getString("结果");
			if ("1".equals(result)) {
				openPasswordInput();
			} else if ("2".equals(result)) {
				answerData = CommonUtils.getJsonStringLower(json,
						"answer_data_输出");
				// Starts from an empty array, so a reply without problem_list makes showProblem
				// fail to read and fall back to the reinsert-device message.
				problemList = new JSONArray();
				if (json.has("problem_list")) {
					problemList = json.getJSONArray("problem_list");
				}
				showProblem();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Single-button dialog; confirming runs SwipeRetryCallback.
	 */
	public void showAnswerDialog(String message) {
		DialogUtils.showAlert(this, null, message, "确认", null,
				new SwipeRetryCallback(this), true);
	}

	/**
	 * query请求
	 */
	public void requestCheckQuery() {
		// Same flow as requestPaymentInfo, but it clears queryToken first and sends the check
		// query. The reply goes to ResultResponseListener and errors to SilentErrorListener.
		if (!CommonUtils.isNetworkConnected(MISProSwipeCardActivity.this)) {
			showMessage("无网络连接");
			return;
		}
		if (DialogUtils.progressDialog == null
				|| !DialogUtils.progressDialog.isShowing())
			DialogUtils.showProgressWithCancel(MISProSwipeCardActivity.this,
					"处理中..", false, false, null);
		CommonUtils.logMessage("requestCheckQuery：");
		queryToken = "";
		uuid = CommonUtils.generateUuid();
		CommonUtils.logMessage("QDConstants.TERMINAL_XJL_PRO = "
				+ Constants.cardReaderProName);
		String reqStr = ParamBuilder.getQueryParam(MISProSwipeCardActivity.this,
				Constants.cardReaderProName, uuid, deviceSn, deviceCode,
				trackData, CommonUtils.getLocationJson(MISProSwipeCardActivity.this), "",
				userCode, userName, userTicket,
				CommonUtils.getNetworkType(MISProSwipeCardActivity.this),
				answerData, deviceSn, null);
		VolleyNetwork request = VolleyNetwork.getInstance(this, getClass().getName());
		CommonUtils.logMessage("req sent");
		request.setBaseUrl(Constants.apiUrl);
		request.setTimeoutMs(60000);
		request.sendRequest(reqStr, new ResultResponseListener(
				MISProSwipeCardActivity.this), new SilentErrorListener(
				MISProSwipeCardActivity.this));
	}

	/**
	 * Hands everything the password screen needs to submit the payment, including uuid and mac
	 * from the last read. Request code 10 is matched in onActivityResult.
	 */
	public void openPasswordInput() {
		CommonUtils.logMessage("去密码界面");
		Intent intent = new Intent();
		intent.putExtra("cardNum", cardNumber);
		intent.putExtra("elfinNum", deviceSn);
		intent.putExtra("trackData", trackData);
		intent.putExtra("swipeType", Constants.cardReaderProName);
		intent.putExtra("deviceType", Constants.cardReaderProName);
		intent.putExtra("payMoney", payMoney);
		intent.putExtra("uuid", uuid);
		intent.putExtra("reqType", reqType);
		intent.putExtra("addInfo", addInfo);
		intent.putExtra("bean", swipeBean);
		intent.putExtra("mac", mac);
		// Detaching the command listener keeps later reader callbacks from reaching this activity
		// while the password screen is in front.
		if (swipeWaiting) {
			swipeWaiting = false;
			audioLib.setCommandListener(null);
		}
		intent.setClass(MISProSwipeCardActivity.this, InputPasswordActivity.class);
		MISProSwipeCardActivity.this.startActivityForResult(intent, 10);
	}

	/**
	 * 显示问题
	 */
	public void showProblem() {
		// Reads the fields of problemList[problemIndex]. If one field is missing, the exception
		// skips all later fields, which keep their previous values.
		dialogShowing = false;
		try {
			JSONObject json = problemList.getJSONObject(problemIndex);
			problemText = (String) json.get("problem_text");
			// Turns the literal two-character sequence backslash-n from the server into real line
			// breaks.
			problemText = problemText.replaceAll("\\\\n", "\n");// 换行
			answerYesText = (String) json.get("answer_yes_text");
			answerNoText = (String) json.get("answer_no_text");
			problemType = (String) json.get("problem_type");
			cancelFlag = (String) json.get("if_cancel");
			problemNumber = (String) json.get("problem_number");
			problemTitle = (String) json.get("title");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Type "1" is a one-button notice and type "2" a two-button question. Anything else,
		// including a failed read that leaves problemType empty, asks the user to reinsert the
		// device.
		if ("1".equals(problemType)) {// 弹出框
			showAnswerDialog(problemText);
		} else if ("2".equals(problemType)) {// 提示框
			showConfirmDialog(problemTitle, problemText, answerYesText,
					answerNoText, problemNumber, cancelFlag, true);
		} else {
			CommonUtils.logMessage("22222");
			showMessage("请重新插入设备");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the password screen returns OK, its "response" is forwarded to this activity's
		// caller with RESULT_OK (-1). Any other result just closes this screen.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				String result = data.getStringExtra("response");
				Intent intent = new Intent();
				intent.putExtra("response", result);
				setResult(-1, intent);
				finish();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onAudioConnectState(String result) {
		// Only the first success after a plug-in continues: audioPending is cleared, and
		// msgSwipeReady is posted after 600 ms. A failure shakes the error text and closes the
		// progress dialog.
		if (checkNetworkAvailable()) {
			if (Constants.initSuccessMessage.equals(result)) {
				CommonUtils.logMessage("Initial Success");
				if (audioPending) {
					audioPending = false;
					uiHandler.sendEmptyMessageDelayed(msgSwipeReady,
							responseDelayMs);
					showDeviceInserted();
				}
			} else if (Constants.initFailMessage.equals(result)) {
				CommonUtils.logMessage("Initial fail ");
				showRecognizeFailed();
				DialogUtils.dismissProgress();
			} else {
				CommonUtils.logMessage("onAudioConnectState:--state" + result);
			}
		}
	}

	@Override
	public void onAudioHeadsetState(boolean result) {
		CommonUtils.logMessage("onAudioHeadsetState: bool = " + result);
		if (checkNetworkAvailable()) {
			headsetPlugged = result; // 设备的插拔状态
			if (headsetPlugged) {// 插入
				if (!headsetInitialized) {
					uiHandler.removeMessages(msgStatusRetry);
					currentStatus = statusReady;
					showDeviceInserted();
					// Set media volume to max
					AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,
							audioMgr
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
							0);
					// With no AudioLib, headsetInitialized stays false, so a later plug event will
					// try again.
					if (audioLib != null)
						if (!headsetInitialized) {
							headsetInitialized = true;
							audioPending = true;
							DialogUtils.showProgressWithCancel(this, "设备识别中",
									true, false, null);
							CommonUtils
									.logMessage("onAudioHeadsetState: sendAudioInitial()");
							uiHandler.sendEmptyMessageDelayed(msgAudioStart, 0);
						}
				}
			} else {
				showInsertDevice();
				DialogUtils.dismissProgress();
				uiHandler.sendEmptyMessageDelayed(msgStatusRetry, 900);
			}
		}
	}

	/**
	 * Updates the battery icon and schedules the track read whatever the reply status. Here the
	 * network check only shows its message.
	 */
	@Override
	public void onDetectBattery(String bool, String energy) {
		CommonUtils.logMessage("onDetectBattery--message:" + bool);
		CommonUtils.logMessage("onDetectBattery--energy:" + energy);
		checkNetworkAvailable();
		if (bool.equalsIgnoreCase("PASS")) {
		}
		updateBatteryLevel(energy);
		scheduleTrackRead();
	}

	@Override
	public void onGetEncData(String bool, String data) {
		CommonUtils.logMessage("onGetEncData:" + bool);
		CommonUtils.logMessage("onGetEncData:" + data);
		return;
	}

	@Override
	public void onGetNextPackage() {

	}

	/**
	 * On "PASS" with more than one character, a trailing "F" is dropped, so "1234F" becomes
	 * "1234". msgSnReady is posted even when the read failed.
	 */
	@Override
	public void onGetTerminalSN(String bool, String data) {
		CommonUtils.logMessage("sn:" + data);
		if (checkNetworkAvailable()) {
			if (bool.equalsIgnoreCase("PASS")) {
				if (data.length() > 1) {
					if (data.endsWith("F")) {
						deviceSn = data.substring(0, data.length() - 1);
					} else {
						deviceSn = data;
					}
				}
				snView.setText(deviceSn);
			}
			uiHandler.sendEmptyMessageDelayed(msgSnReady, responseDelayMs);
		}
	}

	@Override
	public void onGetTrackData(String bool, String data) {
		CommonUtils.logMessage("onGetTrackData:" + bool);
		CommonUtils.logMessage("onGetTrackData length:"
				+ (data == null ? 0 : data.length()));
		// Results are dropped while a blocking notice is open (dialogPending).
		if (checkNetworkAvailable()) {
			if (dialogPending) {
			} else {
				handleSwipeResult(bool, data);
			}
		}
	}

	@Override
	public void onMagCardData(String retstr, String retnfo) {

	}

	@Override
	public void onICCPowerOn(String retstr, String retnfo) {

	}

	@Override
	public void onICCAccess(String retstr, String retnfo) {

	}

	@Override
	public void onICCPowerOff(String retstr) {

	}

	@Override
	public void onTerminalVersion(String retstr, String retnfo) {

	}

	@Override
	public void onSetTransResponse(String retstr) {

	}

	/**
	 * Only a "pass" reply while a blocking notice is pending clears it and schedules a new read.
	 */
	@Override
	public void onGiveUpAction(String retstr) {
		if (dialogPending && "pass".equalsIgnoreCase(retstr)) {
			dialogPending = false;
			retryTrackRead();
		}
	}

	@Override
	public void onMposGetTrackData(String bool, String card2 ,String card3,
			String card4, String cardSn, String trackData, String status) {
		
	}

	@Override
	public void onSetTerminalSN(String retstr) {

	}

	@Override
	public void onSetSleepTimer(String retstr) {
		CommonUtils.logMessage("onSetSleepTimer message = " + retstr);
	}

	@Override
	public void onICCStatus(String bool,String status) {
		
	}

	@Override
	public void loadData() {
		// deviceId holds the location JSON from CommonUtils.
		deviceId = CommonUtils.getLocationJson(this);
		swipeMsgView = (TextView) findViewById(R.id.tv_swipe_msg);
		swipeHintView = (TextView) findViewById(R.id.tv_swipe_msg2);
		snView = (TextView) findViewById(R.id.tv_default_sn);
		batteryView = (ImageView) findViewById(R.id.image_battery);
		dealMoneyView = (TextView) findViewById(R.id.tv_dealmoney_value);
		merchantView = (TextView) findViewById(R.id.tv_merchant_value);
		serviceTypeView = (TextView) findViewById(R.id.tv_service_type_value);
		userDataLayout = (LinearLayout) findViewById(R.id.ll_user_data);
		listItemLayout = (RelativeLayout) findViewById(R.id.rl_listitem_3);
		batteryLayout = (RelativeLayout) findViewById(R.id.rl_battery);
		// The battery, user-data and extra list rows start hidden; updateBatteryLevel and fillUI
		// reveal them.
		batteryLayout.setVisibility(View.GONE);
		userDataLayout.setVisibility(View.GONE);
		listItemLayout.setVisibility(View.GONE);

		CommonUtils.logMessage("fillStaticUIData");
		initAudioLib();
	}

	@Override
	public void fillUI() {
		CommonUtils.logMessage("fillUI");
		// 602 hides the user rows. 601 shows amount and payee name. 610, 607 and 608 also show the
		// service type row.
		if (reqType == 602) {// 用户代码查询
			userDataLayout.setVisibility(View.GONE);
		} else if (reqType == 601) {// new 刷卡
			dealMoneyView.setText(payMoney + " 元");
			merchantView.setText(userName);
			userDataLayout.setVisibility(View.VISIBLE);
		} else if (reqType == 610 || reqType==607 || reqType==608) {
			dealMoneyView.setText(payMoney + " 元");
			merchantView.setText(userName);
			userDataLayout.setVisibility(View.VISIBLE);
			serviceTypeView.setText(serviceType);
			listItemLayout.setVisibility(View.VISIBLE);
		} 
		snView.setText(deviceSn);
	}

	/**
	 * reqType defaults to 602. The optional requestStr JSON may supply payMoney, serviceType and
	 * addInfo. fillUI runs at the end and writes to views, so loadData must have bound them first.
	 */
	@Override
	public void processLogic() {
		reqType = getIntent().getIntExtra("reqType", 602);
		userCode = PrefsUtils.getStringPref(getContext(),
				getContext().getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(getContext(),
				getContext().getString(R.string.user_ticket), "");
		userName = PrefsUtils.getStringPref(getContext(),
				getContext().getString(R.string.user_name), "");
		String requestStr = getIntent().getStringExtra("requestStr");
		CommonUtils.logMessage("requestStr:" + requestStr);
		try {
			if (requestStr != null && !("").equals(requestStr)) {
				JSONObject result = new JSONObject(requestStr);
				if (result.has("payMoney")) {
					payMoney = result.getString("payMoney");
				}
				if (result.has("serviceType")) {
					serviceType = result.getString("serviceType");
				}
				if(result.has("addInfo")){
					addInfo=result.getString("addInfo");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The RequestInfo bean is only read for transfer types; sendPaymentRequest relies on it.
		if (reqType == 607||reqType==608) {
			swipeBean = (RequestInfo) getIntent().getSerializableExtra("bean");
		}
		payMoney = CommonUtils.formatAmount(payMoney);
		String deviceBind = PrefsUtils.getStringPref(getContext(),
				getString(R.string.bind_deivce_default) + userCode, "");
		// The saved binding is comma-separated and its second field is the device serial:
		// "x,ABC123" gives ABC123. Without a comma, deviceSn stays empty.
		String[] strDevBind = deviceBind.split(",");
		if (strDevBind.length > 1)
			deviceSn = strDevBind[1];
		CommonUtils.logMessage("loadData");
		fillUI();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean superCalled = true;
		// The home (up) item finishes the screen; any other item is left to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			superCalled = super.onOptionsItemSelected(item);
			break;
		}
		return superCalled;
	}
}

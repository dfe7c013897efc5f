/*
 * Binds an audio-jack card reader to the signed-in user. Once the reader is plugged in, the screen
 * raises the music volume to maximum and sends one init command. It then reads the terminal serial
 * and posts it, with the user code and ticket from preferences, to the bind API. AudioLib
 * callbacks drive the flow, gated by the `inForeground`, `initPending` and `cmdInitialized` flags.
 * Delayed steps go to `handler`, and the network replies go to the `MisPro*` listener classes.
 */
package com.prilalix.userinfo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.Logger;
import com.prilalix.common.util.PrefsUtils;

import zng.sdk.lib.AudioLib;
import zng.sdk.lib.interfaces.AudioListener;
import zng.sdk.lib.interfaces.CommandListener;

public class MISProBingdingActivity extends BaseActivity implements View.OnClickListener,
		AudioListener, CommandListener {
	private TextView misIdView;
	private ImageView batteryImageView;
	AudioLib audioLib = null;
	private Button backButton;
	private TextView lowBatteryNoticeView;
	TextView swipeMsgView;
	private VolleyNetwork requestClient;

	private String userTicket = "";
	String userCode = "";
	String deviceSn;
	String resultMessage;
	/** The bind reply's text, shown once the bind list confirms the device. */
	String pendingText;
	/**
	 * Values for `deviceState`: it starts at -1 and becomes 1 only in the headset-insert branch,
	 * which lets a failed audio init tell "plugged in" apart from "never seen".
	 */
	private final int stateNone = -1;
	private final int stateIdle = 0;
	private final int stateInserted = 1;

	/** 设备状态 0：空闲（拔出） 1：插入 */
	int deviceState = stateNone;

	private final int msgCode10 = 10;

	private final int msgAudioInit = 11;

	private final int msgCode12 = 12;

	/**
	 * 500 ms delay used both for the message sent after a successful audio init and for the reset
	 * runnable posted when the reader is removed.
	 */
	private final long retryDelayMillis = 500;

	/**
	 * Cleared in `onStop` and set in `onResume`, so connect-state events that arrive while the
	 * screen is stopped are not acted on.
	 */
	private boolean inForeground = true;

	/** Audio初始化中 */
	private boolean initPending = true;

	/**
	 * Set before `cmdInitial` is sent, so later insert events skip the init block and fall into
	 * the dismiss-and-reset branch instead.
	 */
	boolean cmdInitialized = false;
	private Handler handler;
	/**
	 * Prefixes the serial to the message, e.g. `deviceSn` "AB12" and msg "ok" give
	 * "设备编号:AB12\n\nok"; confirming runs `MisProCallback`.
	 */
	final void showBindCheckDialog(String msg) {
		String message = "设备编号:" + deviceSn + "\n\n" + msg;
		DialogUtils.showAlert(this, "提示", message, "确定", null,
				new MisProCallback(this), true);
	}

	public MISProBingdingActivity() {
		// Created at construction, so it already exists when the first audio callback schedules
		// work on it.
		handler = new MisProBluetoothHandler(this);
	}
	@Override
	public void initViews() {
		// Both values default to "" when absent and are sent with every bind and bind-check
		// request.
		userTicket = PrefsUtils.getStringPref(this,
				getString(R.string.user_ticket), "");
		userCode = PrefsUtils.getStringPref(this,
				getString(R.string.user_code), "");
		misIdView = (TextView) findViewById(R.id.tv_mis_id);
		lowBatteryNoticeView = (TextView) findViewById(R.id.tv_low_battery_notice);
		swipeMsgView = (TextView) findViewById(R.id.tv_swipe_msg);
		batteryImageView = (ImageView) findViewById(R.id.image_battery);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		startAudio();
	}

	/**
	 * Listeners are registered before `audioStart` so the earliest callbacks reach this activity.
	 * A failure is only logged; if the constructor threw, `audioLib` stays null and the headset
	 * callback logs that instead of sending the init command.
	 */
	final void startAudio() {
		try {
			audioLib = new AudioLib(this, true);
			audioLib.setCommandListener(this);
			audioLib.setAudioListener(this);
			audioLib.audioStart();
			Logger.e("Request AudioFocus : " + audioLib.getAudioFocus());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("Audio initial failed : " + e.toString());
		}
	}

	private void initCommand() {
		audioLib.cmdInitial();
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("绑定刷卡器Pro");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ationbar_bg));
	}

	private void bindDevice() {
		// The request carries the stripped serial, the reader model name and the app version, with
		// a 30 s timeout. The reply goes to `MisProBindResponseListener` and failures go to
		// `MisProBindErrorListener`.
		requestClient = VolleyNetwork.getInstance(this, getClass().getName());
		String req = ParamBuilder.getDeviceBindParam(userCode, userTicket,
				deviceSn, Constants.cardReaderProName, "",
				Logger.getAppVersionName((Context) getActivity()));
		requestClient.setBaseUrl(Constants.apiUrl);
		requestClient.setTimeoutMs(30000);
		requestClient.sendRequest(req, new MisProBindResponseListener(this),
				new MisProBindErrorListener(this));
	}

	final void checkBinding() {
		// Uses its own local client for the bind-list query, passing "1" as the last parameter.
		// The reply goes to `MisProDeviceListResponseListener`.
		VolleyNetwork requestClient = VolleyNetwork.getInstance(this,
				this.getClass().getName());
		String req = ParamBuilder.getCheckBindingParam(this, userCode,
				userTicket, "1");
		requestClient.setBaseUrl(Constants.apiUrl);
		requestClient.setTimeoutMs(30000);
		requestClient.sendRequest(req, new MisProDeviceListResponseListener(
				this), new MisProErrorListener(this));
	}

	private void showDeviceInserted() {
		swipeMsgView.setText("设备已插入");
	}

	final void showInsertPrompt() {
		swipeMsgView.setText("请插入设备");
	}

	private void showRecognizeFailed() {
		swipeMsgView.setText("设备识别失败，请插拔设备重试");
	}

	final void stopAndFinish() {
		// Audio is stopped before finishing so the reader is released even if destruction is
		// delayed.
		if (audioLib != null) {
			audioLib.audioStop();
		}
		this.finish();
	}

	private void showRetryDialog() {
		DialogUtils.showAlert(this, null, "设备识别失败，请插拔设备重试", "确认", null,
				new MisProEmptyCallback(this), false);
	}

	@Override
	public void onAudioConnectState(String message) {
		Logger.e("onAudioConnectState：" + message);
		Logger.e("isBackground：" + inForeground);
		// Only the first result after a pending init is handled while in the foreground. Any other
		// call re-arms `initPending` so the next result is handled.
		if (inForeground && initPending) {
			if ("Initial Success".equalsIgnoreCase(message)) {

				Logger.e("Initial Success");
				initPending = false;
				handler.sendEmptyMessageDelayed(msgAudioInit, retryDelayMillis);

			} else if (">>>>>>Initial fail ".equals(message)) {
				DialogUtils.dismissProgress();
				// The failure prompt appears only if a reader was actually plugged in; otherwise
				// the progress dialog is just dismissed.
				if (deviceState == stateInserted) {
					showRecognizeFailed();
					showRetryDialog();
				}
			} else {
				Logger.e("QD" + message);
			}
		} else {
			initPending = true;
		}
	}

	@Override
	public void onAudioHeadsetState(boolean isHeadsetInsert) {
		Logger.e("onAudioHeadsetState:" + isHeadsetInsert);
		if (isHeadsetInsert && !cmdInitialized) {
			deviceState = stateInserted;
			showDeviceInserted();
			DialogUtils.showProgress(this, "设备识别中，请稍后");
			// Increase max volume
			final AudioManager audio = (AudioManager) getSystemService(android.content.Context.AUDIO_SERVICE);
			// Flags 0 change the music stream to its maximum without showing the system volume UI.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC,
					audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

			if (audioLib != null) {
				// Kept as a second guard on `cmdInitialized` inside the null check so the init
				// command is sent at most once.
				if (!cmdInitialized) {
					cmdInitialized = true;
					initCommand();
				}
			} else {
				// audioLib is null
				Logger.e("audioLib == null");
			}
		} else {
			// Runs on removal, or on insert once init was already sent. The progress dialog is
			// closed and `MisProResetRunnable` runs 500 ms later.
			DialogUtils.dismissProgress();
			handler.postDelayed(new MisProResetRunnable(this),
					retryDelayMillis);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			stopAndFinish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mis_pro);
		setupActionBar();
	}

	@Override
	protected void onDestroy() {
		if (audioLib != null) {
			audioLib.audioStop();
		}
		// Nulling the reference makes the `audioLib != null` checks skip any callback that arrives
		// after destruction.
		audioLib = null;
		super.onDestroy();
	}

	@Override
	public void onDetectBattery(String command, String message) {
		Logger.e("Battery message = " + command);
		Logger.e("Battery energy = " + message);
	}

	@Override
	public void onGetEncData(String s, String s1) {
	}

	@Override
	public void onGetNextPackage() {
	}

	@Override
	public void onGetTerminalSN(String command, String message) {
		Logger.e("onGetTerminalSN:" + message);
		// PASS
		if (command.equalsIgnoreCase("PASS")) {
			if (message != null) {
				// Remove every "F" from the serial number
				if (message.length() > 1) {
					deviceSn = message.toUpperCase().replaceAll("F", "");
				}
				misIdView.setText(deviceSn);
				bindDevice();
			}
		} else {
			DialogUtils.dismissProgress();
			showMessage("绑定失败，请重新插入设备");
		}
	}

	@Override
	public void onGetTrackData(final String track1, final String track2) {

	}

	@Override
	public void onGiveUpAction(String arg0) {

	}

	@Override
	public void onICCAccess(String command, String message) {
	}

	@Override
	public void onICCPowerOff(String arg0) {

	}

	@Override
	public void onICCPowerOn(String command, String message) {
	}

	@Override
	public void onICCStatus(String command, String message) {
	}

	@Override
	public void onMagCardData(String track1, String track2) {
	}

	@Override
	public void onMposGetTrackData(String track1, String track2, String encryTrack1, String encryTrack2, String encryTrack3, String ksn, String iv) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up button finishes directly, and audio is then stopped in `onDestroy`.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		inForeground = true;
	}

	@Override
	public void onSetSleepTimer(String s) {
	}

	@Override
	public void onSetTerminalSN(String version) {
	}

	@Override
	public void onSetTransResponse(String s) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		inForeground = false;
	}

	@Override
	public void onTerminalVersion(String command, String message) {
	}

}

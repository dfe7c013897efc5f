/*
 * Scans a customer's payment code with the camera for one pay type, then passes the decoded text,
 * amount, settlement cycle and rate to the result screen. onCreate reads the intent extras and
 * stored preferences and loads the beep. onResume opens the camera at once if the surface exists;
 * otherwise it waits for surfaceCreated. initCamera opens the driver and builds the
 * CaptureHandler, which calls handleDecode back with each result. onPause stops that handler and
 * closes the driver, so every resume starts a fresh decode session.
 */
package com.prilalix.index.qrcpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.twodimcode.camera.QRCodeInit;
import com.prilalix.common.twodimcode.decoding.ActivityTimer;
import com.prilalix.common.twodimcode.decoding.CaptureHandler;
import com.prilalix.common.twodimcode.callback.CaptureCallback;
import com.prilalix.common.twodimcode.view.ViewfinderView;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.util.SoundPlayer;

import java.io.IOException;
import java.util.Vector;

public class QRCMasterPayActivity extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener, CaptureCallback {

	private CaptureHandler decodeHandler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private ActivityTimer activityTimer;
	private boolean vibrateEnabled;
	private SoundPlayer beepPlayer;
	private String amount = "";
	private TextView amountView;
	private TextView nameView;
	private TextView messageView;
	TextView promptView;
	private ImageView backView;
	private LinearLayout switchLayout;

	private final float frameRatio = 0.87F;

	private String payType;
	private String cycle = ""; // 账单周期（到账方式）
	private String rate = ""; // 费率
	Handler handler;
	/**
	 * Gates the prompt tap: a tap sends message 101 only while this is true, then clears it, so
	 * repeated taps send it once.
	 */
	boolean messagePending;

	/**
	 * If the driver fails to open, a toast is shown and no handler is built, so no decoding runs.
	 */
	private void initCamera(SurfaceHolder holder) {
		try {
			QRCodeInit.getInstance().openDriver(holder);
		} catch (IOException | RuntimeException e) {
			Toast.makeText(this, "相机打开失败，请检查相机权限", Toast.LENGTH_LONG).show();
			return;
		}
		// The handler is built once per session; onPause sets it to null so the next resume makes
		// a new one.
		if (decodeHandler == null) {
			decodeHandler = new CaptureHandler(this, this, decodeFormats,
					characterSet);
		}
	}

	/**
	 * An unknown type leaves the layout's default texts and colors. Only Alipay hides the switch
	 * to the other pay screen.
	 */
	private void updatePayView(String payType) {
		if (Constants.jdPayKey.equals(payType)) {
			nameView.setText("京东收款");
			messageView.setText("请扫描客户京东钱包");
			viewfinderView.setFrameColor(getResources().getColor(R.color.red));
			viewfinderView.setLineDrawable(R.drawable.scanning_line_red);
			amountView.setTextColor(getResources().getColor(R.color.red));
		} else if (Constants.weixinPayKey.equals(payType)) {
			nameView.setText("微信收款");
			messageView.setText("请扫描客户微信钱包");
			viewfinderView.setFrameColor(getResources().getColor(R.color.green));
			viewfinderView.setLineDrawable(R.drawable.scanning_line);
			amountView.setTextColor(getResources().getColor(R.color.green));
		} else if (Constants.aliPayKey.equals(payType)) {
			nameView.setText("支付宝收款");
			messageView.setText("请扫描客户支付宝二维码");
			viewfinderView.setFrameColor(getResources().getColor(R.color.green));
			viewfinderView.setLineDrawable(R.drawable.scanning_line);
			amountView.setTextColor(getResources().getColor(R.color.green));
			switchLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Calling finish after the start means pressing back on the result screen does not return to
	 * this scanner.
	 */
	private void gotoResult(String resultString) {
		Intent intent = new Intent(QRCMasterPayActivity.this,
				QRCMasterPayResultActivity.class);
		intent.putExtra("amount", amount);
		intent.putExtra("rate", rate);
		intent.putExtra("cycle", cycle);
		intent.putExtra(Constants.qrcResultKey, resultString);
		intent.putExtra(Constants.typePayKey, payType);
		startActivity(intent);
		MobclickAgent.onEvent(this, "pay_capture");
		finish();
	}

	private void beepAndVibrate() {
		// Sound id 1 is the id that initBeep uses when it loads the beep.
		playBeep(1, 0);
		if (vibrateEnabled) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}

	@Override
	public ViewfinderView getViewfinder() {
		return viewfinderView;
	}

	public void playBeep(int soundId, int playTimes) {
		// Rebuilds the player on demand if it was not yet set.
		if (beepPlayer == null) {
			initBeep();
		}
		beepPlayer.playSound(soundId, playTimes);
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		activityTimer.onActivity();
		beepAndVibrate();
		String resultString = result.getText();
		CommonUtils.logMessage(" handleDecode resultString =  " + resultString);
		if (resultString != null && "".equals(resultString)) {
			Toast.makeText(QRCMasterPayActivity.this, "扫描失败！",
					Toast.LENGTH_SHORT).show();
		} else if (!CommonUtils.isNetworkConnected(this)) {
			DialogUtils.showAlert(this, "提示", "请确保网络可用", "确定", null,
					new MasterPayCallback(this), false);
		} else {
			gotoResult(resultString);
		}
	}

	@Override
	public Handler getHandler() {
		return decodeHandler;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume register for the surface callback again
		// instead of opening the camera on a surface that is gone.
		hasSurface = false;
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display on while the camera is aiming.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.xqd_qrc_pay_camera);

		// The camera helper must be initialized here before initCamera calls getInstance.
		QRCodeInit.init(getApplication());
		hasSurface = false;
		activityTimer = new ActivityTimer(this);
		// Runs before initViews, which onResume calls and which uses amount, cycle and rate in its
		// texts.
		readIntentExtras();
		initBeep();
	}

	protected void onDestroy() {
		this.activityTimer.shutdown();
		super.onDestroy();
	}

	@SuppressLint({ "NewApi", "HandlerLeak" })
	public void initViews() {
		handler = new MasterPayHandler(this);
		this.viewfinderView = ((ViewfinderView) findViewById(R.id.viewfinder_view));
		this.messageView = ((TextView) findViewById(R.id.tv_msg));
		this.promptView = ((TextView) findViewById(R.id.tv_weichat_scan_prompt));
		this.switchLayout = ((LinearLayout) findViewById(R.id.ll_switch));
		this.hasSurface = false;
		this.amountView = ((TextView) findViewById(R.id.tv_amount));
		this.nameView = ((TextView) findViewById(R.id.tv_name));
		backView = (ImageView) findViewById(R.id.iv_jd_back);
		amountView.setText("￥ " + amount);

		messageView.setOnClickListener(this);
		promptView.setOnClickListener(this);
		switchLayout.setOnClickListener(this);
		backView.setOnClickListener(this);
		// With cycle "T1" and rate "0.5%" the text reads 结算方式：T1到账，0.5%费率. For Alipay both values
		// stay empty.
		promptView.setText("结算方式：" + cycle + "到账，" + rate + "费率");
		updatePayView(payType);
		SlideOutRunnable runnable = new SlideOutRunnable(this);
		// Posting to the view runs the runnable on the main thread after the pending layout pass.
		promptView.post(runnable);
	}

	/**
	 * Only the JD and WeChat types read cycle and rate from preferences. Any other type keeps the
	 * empty defaults.
	 */
	public void readIntentExtras() {
		this.amount = getIntent().getStringExtra("amount");
		payType = getIntent().getStringExtra(Constants.typePayKey);

		if (Constants.jdPayKey.equals(payType)) {
			cycle = PrefsUtils.getStringPref(this,
					getString(R.string.jd_cycle), "");
			rate = PrefsUtils.getStringPref(this, getString(R.string.jd_rate),
					"");
		} else if (Constants.weixinPayKey.equals(payType)) {
			cycle = PrefsUtils.getStringPref(this,
					getString(R.string.weichat_cycle), "");
			rate = PrefsUtils.getStringPref(this,
					getString(R.string.weichat_rate), "");
		}
	}

	public void initBeep() {
		beepPlayer = new SoundPlayer(this);
		beepPlayer.loadSound(R.raw.beep, 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_msg) {
			Intent intent = new Intent();
			intent.setClass(this, PayExplainActivity.class);
			intent.putExtra(Constants.typePayKey, payType);
			startActivity(intent);
		} else if (v.getId() == R.id.tv_weichat_scan_prompt) {
			if (messagePending) {
				messagePending = false;
				// Message 101 goes to the MasterPayHandler built in initViews.
				handler.sendEmptyMessage(101);
			}
		} else if (v.getId() == R.id.iv_jd_back) {
			finish();
		} else if (v.getId() == R.id.ll_switch) {
			// Moves to the other pay screen with the same amount and type, and closes this one so
			// the scanner does not stay behind it.
			Intent intent = new Intent(this, QRCodePayActivity2.class);
			intent.putExtra("amount", amount);
			intent.putExtra(Constants.typePayKey, payType);
			startActivity(intent);
			finish();
		}

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface already exists the camera opens now; otherwise surfaceCreated opens it
		// when the surface is ready.
		if (this.hasSurface)
			initCamera(surfaceHolder);
		else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(3);
		}
		// These values are handed to the CaptureHandler only when initCamera builds it.
		this.decodeFormats = null;
		this.characterSet = null;
		this.vibrateEnabled = true;
		initViews();

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (this.decodeHandler != null) {
			// Decoding is stopped before the driver closes, and the handler is set to null so the
			// next initCamera builds a new one.
			this.decodeHandler.quitSynchronously();
			this.decodeHandler = null;
		}
		// Releases the camera whenever the activity leaves the foreground.
		QRCodeInit.getInstance().closeDriver();
	}
}

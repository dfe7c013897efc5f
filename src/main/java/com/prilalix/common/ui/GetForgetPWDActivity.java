/*
 * The first step of password recovery: the user enters a phone number, an ID card number and a
 * code received by SMS or voice call, then verifies them with the server. Requesting a code starts
 * a thread that runs countdown. Countdown posts one tick per second to countdownHandler on the
 * main looper and stops early once requestFailed is set. A broadcast receiver and an SMS content
 * observer report a found code through onCodeFound. onCodeFound hands the code to codeHandler and
 * unregisters both listeners. Next is enabled only when phoneReady, identityReady and codeReady
 * are all true. The text watchers, handlers and network listeners are all built with this
 * activity, and the package-visible fields and methods are their access points.
 */
package com.prilalix.common.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.net.dacaishen.R;

import com.prilalix.common.base.ActivityStack;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.sms.SmsCodeListener;
import com.prilalix.common.sms.SmsCodeReceiver;
import com.prilalix.common.sms.SmsObserver;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

public class GetForgetPWDActivity extends BaseActivity implements View.OnClickListener, SmsCodeListener {

	EditText phoneEdit;
	private EditText identityCardEdit;
	EditText verificationCodeEdit;
	Button smsCodeButton;
	private Button nextButton;
	Button voiceCodeButton;
	private Thread smsThread;
	private Thread voiceThread;
	boolean phoneReady = false;
	boolean identityReady = false;
	boolean codeReady = false;

	private SmsCodeReceiver smsReceiver;
	private SmsObserver smsObserver;
	JSONObject responseJson;
	/**
	 * Bound to the main looper, so ticks posted from a countdown thread are handled on the UI
	 * thread.
	 */
	private Handler countdownHandler = new ResendCountdownHandler(this, Looper.getMainLooper());
	/**
	 * Set when a code request fails; cleared before each new countdown. Once set, the running
	 * countdown stops after its current one-second sleep.
	 */
	boolean requestFailed = false;

	private TextWatcher phoneWatcher = new PhoneTextWatcher(this);
	private TextWatcher identityWatcher = new IdentityTextWatcher(this);
	private TextWatcher codeWatcher = new CodeTextWatcher(this);
	Handler codeHandler = new ResultTextHandler(this);

	@SuppressWarnings("deprecation")
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle(R.string.userinfo_forget_password);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	private void setClickListeners() {
		smsCodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		voiceCodeButton.setOnClickListener(this);
	}

	/**
	 * 请求短信编码
	 */
	private void requestSmsCode() {
		// The countdown starts before the request is sent, so it runs while the request is still
		// in flight.
		smsThread = new SmsCountdownThread(this);
		smsThread.start();
		String idNumber = identityCardEdit.getText().toString();
		// Any '*' in the ID number is sent as 'x'; for example, an ID ending in "123*" is sent
		// ending in "123x".
		if (idNumber.contains("*")) {
			idNumber = idNumber.replace("*", "x");
		}
		String body = ParamBuilder.getSmsCodeParam(phoneEdit.getText().toString(), idNumber);
		VolleyNetwork network = VolleyNetwork.getInstance(GetForgetPWDActivity.this, GetForgetPWDActivity.this.getClass().getName());
		CommonUtils.logMessage("req：" + body);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(body, new VoiceCodeResponseListener(this), new VoiceCodeErrorListener(this));
	}

	/**
	 * 请求语音编码
	 */
	private void requestVoiceCode() {
		voiceThread = new VoiceCountdownThread(this);
		voiceThread.start();
		
		String idNumber = identityCardEdit.getText().toString();
		if (idNumber.contains("*")) {
			idNumber = idNumber.replace("*", "x");
		}
		// The voice request also carries the fixed purpose text "找回密码" (password recovery)
		// alongside the phone number and ID.
		String body = ParamBuilder.getSmsCodeWithVoiceParam(phoneEdit.getText().toString(), "找回密码", "是", idNumber);
		VolleyNetwork network = VolleyNetwork.getInstance(GetForgetPWDActivity.this, GetForgetPWDActivity.this.getClass().getName());
		CommonUtils.logMessage("req：" + body);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(body, new SmsCodeResponseListener(this), new SmsCodeErrorListener(this));
	}

	private void verifyIdentity() {
		// 加载进度条
		DialogUtils.showProgress(GetForgetPWDActivity.this, "加载中");
		CommonUtils.logMessage("identity card = " + identityCardEdit.getText().toString());
		String idNumber = identityCardEdit.getText().toString();
		if (!TextUtils.isEmpty(idNumber)) {
			if (idNumber.contains("*")) {
				idNumber = idNumber.replace("*", "x");
			}
		}
		String body = ParamBuilder.getVerifyCodeParam(phoneEdit.getText().toString(), idNumber, verificationCodeEdit.getText().toString());
		VolleyNetwork network = VolleyNetwork.getInstance(GetForgetPWDActivity.this, GetForgetPWDActivity.this.getClass().getName());
		CommonUtils.logMessage("req：" + body);
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(body, new VerifyCodeResponseListener(this), new VerifyCodeErrorListener(this));
	}

	/**
	 * Returns true only in the branch where the trimmed ID has 15 or 18 characters and the phone
	 * checks passed; every other case shows one toast and returns false. Example: a 17-character
	 * ID gives the invalid-length toast.
	 */
	private boolean checkInput() {
		String phoneParam = phoneEdit.getText().toString().trim();
		String identityCardParam = identityCardEdit.getText().toString().trim();
		if ("".equals(phoneParam)) {
			showToast("手机号请勿输入空值");
		} else if (phoneEdit.length() < 11) {
			showToast("请输入正确的手机号码长度");
		} else if ("".equals(identityCardParam)) {
			showToast("身份证号请勿输入空值");
		} else if (identityCardParam.length() == 15 || identityCardParam.length() == 18) {
			return true;
		} else {
			showToast("身份证号长度不合法");
		}
		return false;
	}

	final void updateNextButtonState() {
		if (phoneReady && identityReady && codeReady) {
			enableNextButton();
		} else {
			disableNextButton();
		}
	}

	private void enableNextButton() {
		nextButton.setEnabled(true);
		nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue_selector));
	}

	private void disableNextButton() {
		nextButton.setEnabled(false);
		nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_no_enable));
	}
	
	final void enableVoiceButton(){
		voiceCodeButton.setEnabled(true);
		voiceCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue_selector));
	}

	// 关闭页面
	final void closeActivity() {
		ActivityStack.getInstance().finishCurrent();
	}

	private void registerSmsListeners() {
		// The null checks mean repeated code requests do not register a second receiver or
		// observer.
		if (smsReceiver == null) {
			smsReceiver = new SmsCodeReceiver();
			smsReceiver.setListener(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
			intentFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(smsReceiver, intentFilter);
		}

		if (smsObserver == null) {
			smsObserver = new SmsObserver(new Handler(), this);
			smsObserver.setListener(this);
			ContentResolver resolver = getContentResolver();
			resolver.registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
		}
	}

	/**
	 * Each field is cleared only if its unregistration succeeds. Because of this, the later call
	 * from onDestroy does nothing after onCodeFound has already unregistered.
	 */
	void unregisterSmsListeners() {
		if (smsReceiver != null) {
			try {
				unregisterReceiver(smsReceiver);
				smsReceiver = null;
			} catch (Throwable e) {
			}
		}

		if (smsObserver != null) {
			try {
				getContentResolver().unregisterContentObserver(smsObserver);
				smsObserver = null;
			} catch (Throwable e) {
			}
		}
	}

	// 倒数等待
	public void countdown(int what) {
		// This sends 29 ticks, "29" down to "1", one second apart, and blocks the calling thread
		// the whole time. requestFailed is checked only after each sleep, so a failure stops the
		// loop within about a second. An interrupt is caught and printed, and the loop keeps
		// going.
		int i = 29;
		while (i > 0) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = "" + i;
			countdownHandler.sendMessage(msg);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			i--;
			if (requestFailed) {
				break;
			}
		}
	}

	@Override
	public void onCodeFound(String code) {
		CommonUtils.logMessage("cod:" + code);
		Message message = new Message();
		// what = 0 marks the message for codeHandler as a found code.
		message.what = 0;
		message.obj = code;
		codeHandler.sendMessage(message);
		// The listeners are dropped after the first code, so later messages cannot overwrite it.
		unregisterSmsListeners();
	}

	@Override
	public void initViews() {
		phoneEdit = (EditText) findViewById(R.id.et_phone_number);
		identityCardEdit = (EditText) findViewById(R.id.et_identity_card);
		verificationCodeEdit = (EditText) findViewById(R.id.et_verification_code);
		smsCodeButton = (Button) findViewById(R.id.btn_verification_code);
		nextButton = (Button) findViewById(R.id.btn_get_verification_next);
		voiceCodeButton = (Button) findViewById(R.id.btn_get_voice_verification_code);

		phoneEdit.addTextChangedListener(phoneWatcher);
		identityCardEdit.addTextChangedListener(identityWatcher);
		verificationCodeEdit.addTextChangedListener(codeWatcher);
		// Next starts disabled until the watchers report all three fields ready.
		disableNextButton();
	}

	@Override
	public void initData() {
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_verification_code:
			if (checkInput()) {
				// Reset here, or a countdown would stop after its first tick if an earlier request
				// had failed.
				requestFailed = false;
				// 禁止点击
				smsCodeButton.setEnabled(false);
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Registration happens before the request, so an SMS arriving quickly is still
				// caught.
				imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
				registerSmsListeners();
				// 开始获取验证码
				requestSmsCode();
			}
			break;
		case R.id.btn_get_voice_verification_code:
			if (checkInput()) {
				// The voice path resets the flag too, but it registers no SMS listeners, so a
				// voice code has to be typed in.
				requestFailed = false;
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
				requestVoiceCode();
			}
			break;
		case R.id.btn_get_verification_next:
			if (checkInput()) {
				// Next needs the same phone and ID checks plus a code of at least 4 characters.
				if (verificationCodeEdit.length() < 4) {
					showToast("请输入4位验证码");
				} else {
					verifyIdentity();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_passwd_get_security_code);

		setClickListeners();
		initActionBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here keeps the receiver and observer from outliving the activity.
		unregisterSmsListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			closeActivity();
			return true;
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

}

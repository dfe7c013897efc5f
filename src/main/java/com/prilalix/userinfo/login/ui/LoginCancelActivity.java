/*
 * Login screen for a known number. The phone is read from the phone_no preference on each resume
 * and shown as fixed text, so only the password is typed. The login button starts disabled, and
 * enableLoginButton and disableLoginButton are package-visible, unlike LoginActivity's pair.
 * Logging in sends a request handled by LoginCancelResponseListener, and goToIndex or goToTransfer
 * carry the user on. The nav_btn_right button switches to LoginActivity with the "loginCancel"
 * extra, whose back and up actions reopen this screen.
 */
package com.prilalix.userinfo.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.ui.ClearEditText;
import com.prilalix.common.ui.IdentityCardNoticeActivity;
import com.prilalix.common.ui.NoticeConstants;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.xqd.IndexActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginCancelActivity extends android.support.v7.app.AppCompatActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	// 手机号码文本
	private TextView phoneText;

	private ClearEditText passwordEdit;

	private Button loginButton;
	private Button registerButton;
	// 忘记密码
	private TextView forgetPwdText;
	private Button cancelButton;

	private RelativeLayout passwordLayout;
	private RelativeLayout showPwLayout;
	private ToggleButton showPwToggle;

	/**
	 * Assigned at the start of login, before the progress dialog with LoginCancelDialogListener
	 * appears.
	 */
	VolleyNetwork requester;

	/**
	 * Reads the 签名失效时间间隔 value as a long and logs it. A JSONException from a missing or
	 * non-numeric value is caught and printed, so callers never see it.
	 */
	void checkValidity(JSONObject obj) {

		try {
			long validity = obj.getLong("签名失效时间间隔");
			CommonUtils.logMessage("validity:" + validity);
			long expiryTime = validity * 60L * 60L * 60L * 1000L
					+ System.currentTimeMillis();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 验证本次登录都有哪些状态
	 */
	void sendPlainRequest(JSONObject oo, String userCode) {
		String req = "";
		// Unlike the status requests on the other two screens, this listener also receives oo.
		req = ParamBuilder.getUserStatusParam(userCode);

		VolleyNetwork requester = VolleyNetwork.getInstance(
				LoginCancelActivity.this, this.getClass().getName());
		CommonUtils.logMessage("req：" + req);

		requester.setBaseUrl(Constants.apiUrl);
		requester.setTimeoutMs(30000);
		requester.sendRequest(req,
				new LoginCancelStatusListener(LoginCancelActivity.this, oo),
				new LoginCancelStatusErrorListener(LoginCancelActivity.this));
	}

	/**
	 * 登录请求
	 */
	private void login(String phone, String password) {
		requester = VolleyNetwork.getInstance(LoginCancelActivity.this, this
				.getClass().getName());
		DialogUtils.showProgressWithCancel(this, "加载中", true, false,
				new LoginCancelDialogListener(this));

		String req = ParamBuilder.getLoginParam(LoginCancelActivity.this,
				phone, password);
		VolleyNetwork requester = VolleyNetwork.getInstance(
				LoginCancelActivity.this, this.getClass().getName());
		CommonUtils.logMessage("req：" + req);
		requester.setBaseUrl(Constants.apiUrl);
		requester.setTimeoutMs(30000);

		// The listener keeps the phone taken from phoneText, which onResume filled from the
		// phone_no preference.
		requester.sendRequest(req, new LoginCancelResponseListener(
				LoginCancelActivity.this, phone), new LoginCancelErrorListener(
				LoginCancelActivity.this));

	}

	public void showToast(String str) {
		Toast.makeText(LoginCancelActivity.this, str, Toast.LENGTH_SHORT)
				.show();

	}

	String pendingPhone;

	private TextWatcher passwordWatcher = new LoginCancelPasswordTextWatcher(
			LoginCancelActivity.this);

	/**
	 * 注册成功的action
	 */
	private final String regDoneAction = "reg_done";

	/**
	 * 启用登录按钮
	 */
	final void enableLoginButton() {
		loginButton.setEnabled(true);
		loginButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_blue_selector));
	}

	/**
	 * 禁用登录按钮
	 */
	final void disableLoginButton() {
		loginButton.setEnabled(false);
		loginButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_blue_no_enable));
	}

	/**
	 * Runs after disableLoginButton in onCreate, so the password watcher is attached once the
	 * button is in its starting state. The show-password row and toggle get their listeners in
	 * onCreate itself.
	 */
	private void bindListeners() {
		forgetPwdText.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		passwordEdit.addTextChangedListener(passwordWatcher);
	}

	/**
	 * Flipping the toggle fires onCheckedChanged, which swaps how the password is shown.
	 */
	private void toggleShowPassword() {
		if (showPwToggle.isChecked()) {
			showPwToggle.setChecked(false);
		} else {
			showPwToggle.setChecked(true);
		}
	}

	final void goToIndex() {
		Intent intent = new Intent(this, IndexActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Uses the phone shown in phoneText with the extra keys LoginActivity defines, then finishes
	 * this screen.
	 */
	final void goToTransfer() {
		String phone = phoneText.getText().toString();
		String password = passwordEdit.getText().toString();
		Intent intent = new Intent();
		intent.setClass(this, AccountTransferActivity.class);

		intent.putExtra(LoginActivity.EXTRA_PHONE, phone);
		intent.putExtra(LoginActivity.EXTRA_PASSWORD, password);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton,
			boolean isChecked) {
		if (isChecked) {
			passwordEdit
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			passwordEdit
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_show_pw:
			toggleShowPassword();
			break;

		case R.id.btn_login:
			// Only the password is checked for emptiness. The phone comes from the saved
			// preference and is sent as shown, without formatPhone.
			if ("".equals(passwordEdit.getText().toString())) {
				Toast.makeText(LoginCancelActivity.this, "请勿输入空密码",
						Toast.LENGTH_SHORT).show();
				break;
			}

			login(phoneText.getText().toString(), passwordEdit.getText()
					.toString());
			break;
		case R.id.tv_forget_pwd:
			// 忘记密码
			Intent intent = new Intent(LoginCancelActivity.this,
                    IdentityCardNoticeActivity.class);
			// Passes STATE_LOGINED, whereas LoginActivity passes STATE_UNLOGINED to
			// PhoneCardNoticeActivity.
			intent.putExtra(NoticeConstants.KEY_LOGINED_STATE,
					NoticeConstants.STATE_LOGINED);
			startActivity(intent);

			break;
		case R.id.btn_registe:
			// 注册启动注册界面的H5
			startActivity(new Intent(LoginCancelActivity.this,
					QDWebViewActivity.class).putExtra("webtype", 36));
			break;
		case R.id.nav_btn_right:
			// 跳转到登陆界面
			Intent loginIntent = new Intent(LoginCancelActivity.this,
					LoginActivity.class);
			// This extra makes LoginActivity show its back title, so its Back and up actions open
			// this screen again. finish() removes this copy meanwhile.
			loginIntent.putExtra(getString(R.string.login), "loginCancel");
			startActivity(loginIntent);
			finish();

			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is hidden, so this screen has no up button. Leaving it goes through
		// nav_btn_right or Back.
		getSupportActionBar().hide();

		setContentView(R.layout.activity_login_cancel);

		phoneText = (TextView) findViewById(R.id.tv_phone_number);

		passwordEdit = (ClearEditText) findViewById(R.id.et_pwd);
		forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);
		loginButton = (Button) findViewById(R.id.btn_login);
		registerButton = (Button) findViewById(R.id.btn_registe);
		cancelButton = (Button) findViewById(R.id.nav_btn_right);

		passwordLayout = (RelativeLayout) findViewById(R.id.rl_password);
		showPwLayout = (RelativeLayout) findViewById(R.id.rl_show_pw);
		showPwToggle = (ToggleButton) findViewById(R.id.show_pw_toggleButton);

		showPwLayout.setOnClickListener(this);
		showPwToggle.setOnCheckedChangeListener(this);

		passwordEdit.setOnRelativeLayoutFocus(passwordLayout);

		CommonUtils.limitInputLength(passwordEdit);

		// 初始化登录按钮状态
		disableLoginButton();

		bindListeners();

	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		String userCode = PrefsUtils.getStringPref(LoginCancelActivity.this,
				getString(R.string.user_code), "");
		String userTicket = PrefsUtils.getStringPref(LoginCancelActivity.this,
				getString(R.string.user_ticket), "");
		String userName = PrefsUtils.getStringPref(LoginCancelActivity.this,
				getString(R.string.user_name), "");
		String phoneNo = PrefsUtils.getStringPref(LoginCancelActivity.this,
				getString(R.string.phone_no), "");

		// Any empty saved value keeps the user here; with all four present, the screen skips to
		// the index.
		if (!("".equals(userCode)) && !("".equals(userTicket))
				&& !("".equals(phoneNo)) && !("".equals(userName))) {
			goToIndex();
		}
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);

		// Refreshed on every resume, so a phone_no saved while another screen was on top shows
		// when this one returns. An unset preference shows an empty number.
		phoneText.setText(PrefsUtils.getStringPref(LoginCancelActivity.this,
				getResources().getString(R.string.phone_no), ""));
	}

}

/*
 * Login screen for entering an account and a password. The login button sends a request handled by
 * LoginResponseListener, and goToTransfer or goToIndex carry the user on. It can be opened from
 * LoginCancelActivity with the login extra set to "loginCancel". In that case setupViews sets a
 * back title, which onBackPressed and the up button test to reopen LoginCancelActivity. The login
 * button starts disabled, and updateLoginButton enables it only when both phoneValid and
 * passwordValid are true. On restart, a complete saved session skips straight to the index.
 */
package com.prilalix.userinfo.login.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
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
import com.prilalix.common.ui.NoticeConstants;
import com.prilalix.common.ui.PhoneCardNoticeActivity;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.xqd.IndexActivity;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends android.support.v7.app.AppCompatActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	// 账号
	public static String EXTRA_PHONE = "phone";
	// 密码
	public static String EXTRA_PASSWORD = "password";

	private Button loginButton;
	private Button registerButton;
	private ClearEditText phoneEdit;
	private ClearEditText passwordEdit;
	private android.support.v7.app.ActionBar actionBar;

	private RelativeLayout phoneLayout;
	private RelativeLayout passwordLayout;
	private RelativeLayout showPwLayout;
	private ToggleButton showPwToggle;
	private TextView registerText;
	/**
	 * Both flags start false, so the button stays disabled until both are set true.
	 */
	boolean phoneValid = false;
	boolean passwordValid = false;

	// 忘记密码
	private TextView forgetPwdText;

	/**
	 * Holds the requester from the latest login call. It is assigned before the progress dialog
	 * with its cancel listener is shown.
	 */
	VolleyNetwork requester;

	String pendingPhone;

	/**
	 * 登录请求
	 */
	private void login(String phone, String password) {
		requester = VolleyNetwork.getInstance(this, getClass().getName());
		DialogUtils.showProgressWithCancel(this, "加载中", true, false,
				new LoginCancelListener(this));
		String req = ParamBuilder.getLoginParam(LoginActivity.this, phone,
				password);
		CommonUtils.logMessage("req：" + req);
		requester.setBaseUrl(Constants.apiUrl);
		requester.setTimeoutMs(30000);

		// The response listener receives the phone after formatPhone, not the raw text in
		// phoneEdit.
		requester.sendRequest(req, new LoginResponseListener(
				LoginActivity.this, phone), new LoginErrorListener(
				LoginActivity.this));
	}

	/**
	 * 验证本次登录都有哪些状态
	 */
	void sendPlainRequest(JSONObject oo, String userCode) {
		// Status request for userCode, sent with no progress dialog and with a local requester
		// instead of the field.
		String req = "";
		req = ParamBuilder.getUserStatusParam(userCode);

		VolleyNetwork requester = VolleyNetwork.getInstance(
				LoginActivity.this, this.getClass().getName());
		CommonUtils.logMessage("req：" + req);

		requester.setBaseUrl(Constants.apiUrl);
		requester.setTimeoutMs(30000);
		requester.sendRequest(req, new LoginStatusListener(LoginActivity.this),
				new LoginStatusErrorListener(LoginActivity.this));
	}

	/**
	 * Only input longer than 11 characters is changed, with every "*" replaced by "x". For
	 * example, "12345678901*" becomes "12345678901x", while the 11-character "1234567890*" stays
	 * as typed.
	 */
	private String formatPhone(String phone) {
		if (phone.length() > 11) {
			return phone.replace("*", "x");
		}
		return phone;
	}

	/*
	 * Apply the account hint passed in by the intent.
	 */
	private void applyHintFromIntent(Intent intent) {
		// A missing or empty extra leaves the current hint, and so does a value matching neither
		// constant. This runs from setupViews and again from onNewIntent, so a re-delivered intent
		// can swap the hint without recreating the screen.
		String knownPhone = intent
				.getStringExtra(NoticeConstants.KEY_KNOWN_PHONE_STATE);

		if (!TextUtils.isEmpty(knownPhone)) {
			if (NoticeConstants.VALUE_KNOWN_PHONE.equals(knownPhone)) {
				phoneEdit.setHint(getResources().getString(R.string.hint_phone));
			} else if (NoticeConstants.VALUE_UNKNOWN_PHONE
					.equals(knownPhone)) {
				phoneEdit.setHint(getResources().getString(R.string.hint_id));
			}
		}
	}

	/**
	 * Flipping the toggle fires onCheckedChanged, which swaps the password transformation, so
	 * clicks on the row and on the toggle share one path.
	 */
	private void toggleShowPassword() {
		if (showPwToggle.isChecked()) {
			showPwToggle.setChecked(false);
		} else {
			showPwToggle.setChecked(true);
		}
	}

	/**
	 * Passes the raw edit text, not formatPhone's result, to AccountTransferActivity, then
	 * finishes so this screen leaves the back stack.
	 */
	final void goToTransfer() {

		String phone = phoneEdit.getText().toString();
		String password = passwordEdit.getText().toString();

		Intent intent = new Intent();
		intent.setClass(this, AccountTransferActivity.class);

		intent.putExtra(EXTRA_PHONE, phone);
		intent.putExtra(EXTRA_PASSWORD, password);
		startActivity(intent);
		finish();
	}

	final void goToIndex() {
		Intent intent = new Intent(this, IndexActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 注册成功的action
	 */
	private final String regDoneAction = "reg_done";

	/**
	 * 更新登录按钮状态（根据是否有账号和密码进行更新）
	 */
	final void updateLoginButton() {
		if (phoneValid && passwordValid) {
			enableLoginButton();
		} else {
			disableLoginButton();
		}
	}

	/**
	 * The enabled state and the background change together, so the look follows whether the button
	 * accepts clicks.
	 */
	private void enableLoginButton() {
		loginButton.setEnabled(true);
		loginButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_blue_selector));
	}

	private void disableLoginButton() {
		loginButton.setEnabled(false);
		loginButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_blue_no_enable));
	}

	public void showToast(String str) {
		Toast.makeText(LoginActivity.this, str, Toast.LENGTH_SHORT).show();
	}

	public void setupViews() {
		// Only the exact value "loginCancel", as put by LoginCancelActivity, selects the back
		// title. onBackPressed and onOptionsItemSelected later test that title.
		String backExtra = getIntent().getStringExtra(getString(R.string.login));
		actionBar = getSupportActionBar();
		if (null != backExtra && "loginCancel".equals(backExtra)) {
			// 显示返回键，单击返回loginCancel页面
			actionBar.setTitle(R.string.login_title_back);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		} else {
			actionBar.setTitle(R.string.login_title);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));

		loginButton = (Button) findViewById(R.id.btn_login);
		registerButton = (Button) findViewById(R.id.btn_reg);

		phoneEdit = (ClearEditText) findViewById(R.id.et_phone);
		passwordEdit = (ClearEditText) findViewById(R.id.et_pwd);
		phoneLayout = (RelativeLayout) findViewById(R.id.rl_account);
		passwordLayout = (RelativeLayout) findViewById(R.id.rl_password);

		showPwLayout = (RelativeLayout) findViewById(R.id.rl_show_pw);
		showPwToggle = (ToggleButton) findViewById(R.id.show_pw_toggleButton);

		// The watchers are created as field initializers, so they already exist when setupViews
		// runs from onCreate.
		phoneEdit.addTextChangedListener(phoneWatcher);
		passwordEdit.addTextChangedListener(passwordWatcher);

		forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);
		CommonUtils.limitInputLength(passwordEdit);
		registerText = (TextView) findViewById(R.id.tv_reg);

		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetPwdText.setOnClickListener(this);
		registerText.setOnClickListener(this);

		showPwLayout.setOnClickListener(this);
		showPwToggle.setOnCheckedChangeListener(this);

		// 控制手机号码和密码编辑框焦点获得与失去，使其他控件随之变化
		phoneEdit.setOnRelativeLayoutFocus(phoneLayout);
		passwordEdit.setOnRelativeLayoutFocus(passwordLayout);

		// 初始化登录按钮状态
		disableLoginButton();
		// This must run after phoneEdit is bound above, since it may change its hint.
		applyHintFromIntent(getIntent());
	}

	@Override
	public void onBackPressed() {
		// 如果由loginCancel进入Login，则返回loginCancel页面
		if (actionBar.getTitle().equals(getString(R.string.login_title_back))) {
			// The back title is set only when this screen was entered from LoginCancelActivity,
			// and it reopens that screen before the default back handling below runs.
			Intent intent = new Intent(this, LoginCancelActivity.class);
			startActivity(intent);
			finish();
		}

		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Checked shows the password as plain text; unchecked masks it again.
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
			String phone = phoneEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			// The empty checks stop before any request, so login never sends an empty account or
			// password.
			if ("".equals(phone)) {
				showToast("请勿输入空的账号");
				break;
			}
			if ("".equals(password)) {
				showToast("请勿输入空的密码");
				break;
			}
			login(formatPhone(phone), password);
			break;

		case R.id.tv_forget_pwd:

			Intent intent = new Intent(LoginActivity.this,
					PhoneCardNoticeActivity.class);
			// Passes STATE_UNLOGINED under KEY_LOGINED_STATE, whereas LoginCancelActivity passes
			// STATE_LOGINED to a different notice screen.
			intent.putExtra(NoticeConstants.KEY_LOGINED_STATE,
					NoticeConstants.STATE_UNLOGINED);
			startActivity(intent);

			break;

		case R.id.btn_reg:
		case R.id.tv_reg:
			// 注册启动注册界面的H5
			Intent intent3 = new Intent(LoginActivity.this,
					QDWebViewActivity.class);
			// The same webtype value that LoginCancelActivity passes for its register button.
			intent3.putExtra("webtype", 36);
			startActivity(intent3);

			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		setupViews();
		CommonUtils.logMessage("LoginActivity onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CommonUtils.logMessage("onNewIntent");

		// onNewIntent does not replace getIntent(), so only the hint is refreshed. The title
		// choice in setupViews still reads the first intent.
		applyHintFromIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResume;
		switch (item.getItemId()) {
		case android.R.id.home: {
			// Up is shown only with the back title, and then it returns to LoginCancelActivity.
			// The event is consumed either way.
			if (actionBar.getTitle().equals(getString(R.string.login_title_back))) {
				
				Intent intent = new Intent(this, LoginCancelActivity.class);
				startActivity(intent);
				finish();
			}
			
			bResume = true;
			break;
		}
		default:
			bResume = super.onOptionsItemSelected(item);
		}

		return bResume;
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		String userCode = PrefsUtils.getStringPref(LoginActivity.this,
				getString(R.string.user_code), "");
		String userTicket = PrefsUtils.getStringPref(LoginActivity.this,
				getString(R.string.user_ticket), "");
		String userName = PrefsUtils.getStringPref(LoginActivity.this,
				getString(R.string.user_name), "");
		String phoneNo = PrefsUtils.getStringPref(LoginActivity.this,
				getString(R.string.phone_no), "");
		// Unlike AccountTransferActivity, no html_back flag is needed, and with an incomplete
		// session the user stays on this screen.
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
	}

	private TextWatcher phoneWatcher = new PhoneTextWatcher(
			LoginActivity.this);
	private TextWatcher passwordWatcher = new PasswordTextWatcher(
			LoginActivity.this);

}

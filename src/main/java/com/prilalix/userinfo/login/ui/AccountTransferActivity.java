/*
 * Screen that takes the phone and password passed in by the login screens and, on confirm, runs a
 * two-step request chain. verifyAccount sends a user-conversion request, and
 * AccountTransferResponseListener calls submitTransfer when the result is "1". submitTransfer then
 * sends a login request with the same credentials. Both steps store their requester in the shared
 * requester field, so the progress dialog's cancel listener can cancel pending requests. The delay
 * button returns to LoginActivity, and onRestart always leaves this screen, for the index or for
 * login.
 */
package com.prilalix.userinfo.login.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.IndexActivity;

import org.json.JSONObject;

/**
 * 账号迁移页面
 */
public class AccountTransferActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

	// 账号
	private String phone;
	// 密码
	private String password;

	private Button confirmButton;
	private Button delayButton;

	/**
	 * Shared with the cancel listeners in this package, which call cancelAll on it when the
	 * progress dialog is cancelled.
	 */
	VolleyNetwork requester;

	/**
	 * 验证账号密码
	 */
	private void verifyAccount(String phone, String password) {
		// Assigned before the progress dialog is shown, so AccountTransferCancelListener never
		// meets a null requester if the user cancels at once.
		requester = VolleyNetwork.getInstance(this, getClass().getName());
		DialogUtils.showProgressWithCancel(this, "加载中", true, false,
				new AccountTransferCancelListener(this));

		String req = "";
		req = ParamBuilder.getConvertUserParam(phone, password);
		VolleyNetwork requester = VolleyNetwork.getInstance(
				AccountTransferActivity.this, getClass().getName());
		CommonUtils.logMessage("req：" + req);
		requester.setBaseUrl(Constants.apiUrl);
		requester.setTimeoutMs(30000);
		// The response listener keeps phone and password so that a result of "1" can go straight
		// on to submitTransfer with the same credentials.
		requester.sendRequest(req, new AccountTransferResponseListener(
				AccountTransferActivity.this, phone, password),
				new AccountTransferErrorListener(AccountTransferActivity.this));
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
				AccountTransferActivity.this, this.getClass().getName());
		CommonUtils.logMessage("req：" + req);

		requester.setBaseUrl(Constants.apiUrl);
		requester.setTimeoutMs(30000);
		requester.sendRequest(req, new AccountTransferStatusListener(
				AccountTransferActivity.this),
				new AccountTransferStatusErrorListener(
						AccountTransferActivity.this));
	}

	/**
	 * 账号信息迁移
	 */
	void submitTransfer(String phone, String password) {
		// Reached from AccountTransferResponseListener after the first dialog was dismissed. It
		// shows a new dialog with its own cancel listener.
		requester = VolleyNetwork.getInstance(this, getClass().getName());
		DialogUtils.showProgressWithCancel(this, "加载中", true, false,
				new AccountTransferDialogCancelListener(this));

		// The credentials that passed the conversion check are sent as a login request. The
		// response listener keeps only the phone.
		String req = ParamBuilder.getLoginParam(AccountTransferActivity.this,
				phone, password);
		CommonUtils.logMessage("req：" + req);
		requester.setBaseUrl(Constants.apiUrl);
		requester.setTimeoutMs(30000);
		requester.sendRequest(req, new AccountTransferLoginResponseListener(
				AccountTransferActivity.this, phone),
				new AccountTransferLoginErrorListener(AccountTransferActivity.this));

	}

	private void setupActionBar() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();

		// The up arrow leads to onOptionsItemSelected, which just finishes this screen.
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle(R.string.account_transfer);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));

	}

	private void bindViews() {

		confirmButton = (Button) findViewById(R.id.btn_transfer_ok);
		delayButton = (Button) findViewById(R.id.btn_transfer_delay);

		confirmButton.setOnClickListener(this);
		delayButton.setOnClickListener(this);

		// The keys must match those used by goToTransfer in LoginActivity and LoginCancelActivity.
		// If the extras are absent, both fields stay null and are handed to ParamBuilder as they
		// are.
		phone = getIntent().getStringExtra(LoginActivity.EXTRA_PHONE);
		password = getIntent().getStringExtra(LoginActivity.EXTRA_PASSWORD);

	}

	/**
	 * finish() drops this screen from the back stack, so Back from the index does not return here.
	 */
	final void goToIndex() {
		Intent intent = new Intent(this, IndexActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * LoginActivity is started without the login extra, so it shows its default title and no up
	 * arrow.
	 */
	private void goToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	public void showToast(String str) {
		Toast.makeText(AccountTransferActivity.this, str, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_transfer_ok:
			// 确定
			verifyAccount(phone, password);
			break;

		case R.id.btn_transfer_delay:
			// 稍后迁移
			goToLogin();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account_transfer);

		setupActionBar();

		bindViews();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResume;
		switch (item.getItemId()) {
		case android.R.id.home: {
			// Up only finishes, returning to whatever screen started this one.
			finish();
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
		// Analytics pause call, paired with the resume call in onResume.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		String userCode = PrefsUtils.getStringPref(
				AccountTransferActivity.this,
				getString(R.string.user_code), "");
		String userTicket = PrefsUtils.getStringPref(
				AccountTransferActivity.this,
				getString(R.string.user_ticket), "");
		String userName = PrefsUtils.getStringPref(
				AccountTransferActivity.this,
				getString(R.string.user_name), "");
		String phoneNo = PrefsUtils.getStringPref(AccountTransferActivity.this,
				getString(R.string.phone_no), "");

		boolean htmlBack = PrefsUtils.getBooleanPref(
				AccountTransferActivity.this, getString(R.string.html_back),
				false);

		// The index opens only when all four saved session strings are non-empty and html_back is
		// true. Any empty value or a false flag sends the user to login, so this screen is always
		// left after a restart.
		if (!("".equals(userCode)) && !("".equals(userTicket))
				&& !("".equals(phoneNo)) && !("".equals(userName)) && htmlBack) {

			goToIndex();

		} else {

			goToLogin();
		}
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

}

/*
 * The last step of password reset. It reads the phone number and verification code from the
 * launching Intent's extras and asks for the new password twice. After local checks, it sends a
 * reset request through VolleyNetwork. The server's reply goes to SetPasswordResponseListener or
 * SetPasswordErrorListener, each built with this activity. The back key and the up arrow both
 * return to GetForgetPWDActivity and finish this screen.
 */
package com.prilalix.common.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.net.dacaishen.R;

import com.prilalix.common.base.ActivityStack;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;

public class GetForgetNewPWDActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private Button changeButton;

	private String verificationCode;
	private String phone;

	@SuppressWarnings("deprecation")
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();

		actionBar.setTitle("返回");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ationbar_bg));
	}

	public void initListeners() {
		changeButton.setOnClickListener(this);
	}

	private void submitNewPassword() {
		// 加载进度条
		DialogUtils.showProgress(this, "加载中");
		// Only the new password field is sent; onClick has already made sure it matches the
		// confirmation field.
		String body = ParamBuilder.getResetPasswordParam(phone,
				newPwdEdit.getText().toString(), verificationCode);
		VolleyNetwork network = VolleyNetwork.getInstance(
				GetForgetNewPWDActivity.this, GetForgetNewPWDActivity.this
						.getClass().getName());
		CommonUtils.logMessage("req：" + body);
		network.setBaseUrl(Constants.apiUrl);
		// The request waits up to 30 seconds (30000 ms).
		network.setTimeoutMs(30000);
		network.sendRequest(body, new SetPasswordResponseListener(this),
				new SetPasswordErrorListener(this));
	}

	final void closeActivity() {
		ActivityStack.getInstance().finishCurrent();
	}

	private void backToForgetPwd() {
		// The Intent carries no extras, so the earlier screen opens without the phone number or ID
		// entered before.
		Intent intent = new Intent();
		intent.setClass(this, GetForgetPWDActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void initViews() {
		newPwdEdit = (EditText) findViewById(R.id.et_get_forget_pwd_new);
		confirmPwdEdit = (EditText) findViewById(R.id.et_get_forget_pwd_new_again);
		changeButton = (Button) findViewById(R.id.btn_get_forget_pwd_change);
		CommonUtils.limitInputLength(newPwdEdit);
		CommonUtils.limitInputLength(confirmPwdEdit);
	}

	@Override
	public void initData() {
		// getStringExtra returns null for a missing extra, and that null is passed to ParamBuilder
		// unchanged.
		verificationCode = getIntent().getStringExtra("verificationCode");
		phone = getIntent().getStringExtra("phone");
	}

	@Override
	public void onBackPressed() {
		backToForgetPwd();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_forget_pwd_change:
			String afterString = newPwdEdit.getText().toString();
			String beforeString = confirmPwdEdit.getText().toString();

			// The checks run in order: empty fields, then length, then mismatch. Example: "12345"
			// in both fields fails the 6-character check. The text is not trimmed, so spaces count
			// toward the length.
			if ("".equals(afterString) || "".equals(beforeString)) {
				showToast("请勿输入空值");
			}else if (afterString.length() < 6 || beforeString.length() < 6) {
				showToast("密码至少6位");
			} else if (!afterString.equals(beforeString)) {
				showToast("2次密码不一致");
			} else {
				// 提交新密码
				submitNewPassword();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_passwd_change_new_passwd);
		initListeners();
		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			backToForgetPwd();
			// The break, not return true, means super.onOptionsItemSelected also runs after
			// navigating back.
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

}

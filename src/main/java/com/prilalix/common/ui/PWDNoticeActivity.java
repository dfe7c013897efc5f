/*
 * A yes/no notice screen. Yes closes it through ActivityStack and opens LoginActivity, forwarding
 * the known-phone extra this screen was started with. No opens ContactCustomerActivity and leaves
 * this screen underneath. The back key and the up arrow close it with the plain activity finish.
 */
package com.prilalix.common.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cn.net.dacaishen.R;

import com.prilalix.common.base.ActivityStack;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.userinfo.login.ui.LoginActivity;

public class PWDNoticeActivity extends BaseActivity implements View.OnClickListener {

	private Button yesButton;
	private Button noButton;
	private String loginMessage;

	private void openLogin(String message) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra(NoticeConstants.KEY_KNOWN_PHONE_STATE, message);
		startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();

		actionBar.setTitle("示例安全中心");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	private void openContactCustomer() {
		Intent intent = new Intent(this, ContactCustomerActivity.class);
		startActivity(intent);
	}
	
	private void closeActivity() {
    	ActivityStack.getInstance().finishCurrent();
    }

	@Override
	public void initViews() {
		yesButton = (Button) findViewById(R.id.btn_yes);
		noButton = (Button) findViewById(R.id.btn_no);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		// Read once at setup and forwarded to LoginActivity as is; it is null when the extra was
		// not supplied.
		loginMessage = getIntent().getStringExtra(NoticeConstants.KEY_KNOWN_PHONE_STATE);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			// Closing first keeps this notice from being under the login screen when the user
			// later goes back.
			closeActivity();
			openLogin(loginMessage);
			break;
		case R.id.btn_no:
			// Unlike Yes, this leaves the notice open, so backing out of the contact screen
			// returns here.
			openContactCustomer();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_notice);
		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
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

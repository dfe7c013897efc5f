/*
 * Presents a yes/no notice under a custom action bar and forwards the choice to
 * IdentityCardNoticeActivity. Either button starts that screen with STATE_UNLOGINED as the login
 * state, and with VALUE_KNOWN_PHONE for yes or VALUE_UNKNOWN_PHONE for no. This screen is not
 * finished, so it stays on the back stack. Umeng analytics is notified on every resume and pause,
 * and the action bar's up arrow finishes the screen.
 */
package com.prilalix.common.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;

public class PhoneCardNoticeActivity extends BaseActivity implements OnClickListener {

	private Button yesButton;
	private Button noButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_phone_notice);
		initActionBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(PhoneCardNoticeActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(PhoneCardNoticeActivity.this);
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionBar() {

		// getSupportActionBar returns null when the theme supplies no action bar, so this code
		// needs a theme that has one.
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("示例宝安全中心");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		// With the home logo hidden and the icon cleared, only the up arrow and the title remain.
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void initViews() {
		yesButton = (Button) findViewById(R.id.btn_yes);
		noButton = (Button) findViewById(R.id.btn_no);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}

	@Override
	public void onLoadFinished() {
	}

	@Override
	public void onClick(View v) {
		// Both buttons send STATE_UNLOGINED; only the phone-state value differs between them.
		switch (v.getId()) {
		case R.id.btn_yes:
			openIdentityCardNotice(NoticeConstants.STATE_UNLOGINED,
					NoticeConstants.VALUE_KNOWN_PHONE);
			break;
		case R.id.btn_no:
			openIdentityCardNotice(NoticeConstants.STATE_UNLOGINED,
					NoticeConstants.VALUE_UNKNOWN_PHONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 打开身份证提示界面
	 * 
	 * @param stateValue
	 *            是否登录
	 * @param knownPhoneStateValue
	 *            是否绑定手机
	 */
	private void openIdentityCardNotice(String stateValue,
			String knownPhoneStateValue) {
		// The extras are stored under KEY_LOGINED_STATE and KEY_KNOWN_PHONE_STATE. Because finish
		// is not called, pressing back returns here.
		Intent identiyCardIntent = new Intent(PhoneCardNoticeActivity.this,
				IdentityCardNoticeActivity.class);
		identiyCardIntent.putExtra(NoticeConstants.KEY_LOGINED_STATE,
				stateValue);
		identiyCardIntent.putExtra(NoticeConstants.KEY_KNOWN_PHONE_STATE,
				knownPhoneStateValue);
		startActivity(identiyCardIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// android.R.id.home is the up arrow enabled in initActionBar; all other items go to the
		// superclass.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}

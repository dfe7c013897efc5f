/*
 * A yes/no notice about the ID card. Its text depends on identityState, and the buttons route by
 * identityState and noticeType, both read from Intent extras in initViews. In the logged-in state
 * it shows a stored ID tail number taken from preferences. Yes leads to GetForgetPWDActivity or
 * PWDNoticeActivity, and No leads to ContactCustomerActivity or PWDNoticeActivity. This screen
 * stays open under whichever screen it starts.
 */
package com.prilalix.common.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.PrefsUtils;

public class IdentityCardNoticeActivity extends BaseActivity implements View.OnClickListener {

	private Button yesButton;
	private Button noButton;
	private TextView noticeText1;
	private TextView noticeText2;
	private TextView noticeText3;
	/**
	 * The "" defaults are replaced in initViews by getStringExtra, which may return null. The
	 * constant.equals(...) comparisons accept null, so a missing extra simply matches no branch.
	 */
	private String identityState = "";
	private String noticeType = "";

	private void openPwdNotice(String message) {
		Intent intent = new Intent(this, PWDNoticeActivity.class);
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

	private void updateNotice() {
		// Any other state leaves the layout's own text in place.
		if (NoticeConstants.STATE_UNLOGINED.equals(identityState)) {
			noticeText1.setText(getString(R.string.tv_identity_card_notice6));
			noticeText2.setTextColor(getResources().getColor(R.color.notice_color_orange));
			noticeText2.setText(getString(R.string.tv_identity_card_notice5));
			noticeText3.setVisibility(View.GONE);
		} else if (NoticeConstants.STATE_LOGINED.equals(identityState)) {
			noticeText1.setText(getString(R.string.tv_identity_card_notice7));

			// The preference key comes from a string resource, and the value defaults to "" when
			// nothing is stored.
			String tailNum = PrefsUtils.getStringPref(this, getString(R.string.id_tail_num), "");
			noticeText2.setTextColor(getResources().getColor(R.color.idTailColor));
			noticeText2.setText(tailNum);
			noticeText3.setVisibility(View.VISIBLE);
		}
	}

	private void openForgetPwd() {
		Intent intent = new Intent(this, GetForgetPWDActivity.class);
		startActivity(intent);
	}

	private void openContactCustomer() {
		Intent intent = new Intent(this, ContactCustomerActivity.class);
		startActivity(intent);
	}

	/**
	 * Logged in: contact customer service. Not logged in with an unknown phone: contact customer
	 * service. Not logged in with any other type, including null: the password notice with the
	 * known-phone value. Any other state does nothing.
	 */
	private void handleNo() {
		if (NoticeConstants.STATE_LOGINED.equals(identityState)) {
			openContactCustomer();
		} else if (NoticeConstants.STATE_UNLOGINED.equals(identityState)) {
			if (NoticeConstants.VALUE_UNKNOWN_PHONE.equals(noticeType)) {
				// 联系客服
				openContactCustomer();
			} else {
				openPwdNotice(NoticeConstants.VALUE_KNOWN_PHONE);
			}
		}
	}

	private void handleYes() {
		// A null or empty type, or any state other than not-logged-in, goes straight to password
		// recovery.
		if (TextUtils.isEmpty(noticeType) || !NoticeConstants.STATE_UNLOGINED.equals(identityState)) {
			openForgetPwd();
		} else if (NoticeConstants.VALUE_KNOWN_PHONE.equals(noticeType)) {
			openForgetPwd();
		} else if (NoticeConstants.VALUE_UNKNOWN_PHONE.equals(noticeType)) {
			// An unlogged state with any unrecognized type matches none of these branches, so the
			// button does nothing.
			openPwdNotice(NoticeConstants.VALUE_UNKNOWN_PHONE);
		}
	}

	@Override
	public void initViews() {
		yesButton = (Button) findViewById(R.id.btn_yes);
		noButton = (Button) findViewById(R.id.btn_no);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		noticeText1 = (TextView) findViewById(R.id.tv_notice1);
		noticeText2 = (TextView) findViewById(R.id.tv_notice2);
		noticeText3 = (TextView) findViewById(R.id.tv_notice3);

		// The extras are read here, not in initData, because updateNotice needs them as soon as
		// the views exist.
		identityState = getIntent().getStringExtra(NoticeConstants.KEY_LOGINED_STATE);
		noticeType = getIntent().getStringExtra(NoticeConstants.KEY_KNOWN_PHONE_STATE);
		updateNotice();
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
			handleYes();
			break;
		case R.id.btn_no:
			handleNo();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identitycard_notice);
		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up uses plain finish() rather than ActivityStack, unlike the other screens in this
			// flow.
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

/*
 * Asks whether the merchant has a business license and routes the limit-increase flow onward.
 * initData takes the merchant number, ticket and terminal selection from the Intent. Tapping the
 * yes or no row sets checkLicense and calls dispatchNext, which opens either the place question or
 * the amount screen and forwards those three values plus the flag.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;

/**
 * 选择商户类型（是否有营业执照）
 * 
 */

public class SelectLicenseActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout yesLayout, noLayout;

	private Button navBackButton;
	private TextView titleView;

	private String agentNo = "";
	private String userTicket = "";
	private String selectTerminals;
	/**
	 * Set only by the yes and no rows, just before dispatchNext reads it.
	 */
	private boolean checkLicense = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_license);
		this.setupActionBar();
	}

	@SuppressLint("NewApi")
	private void setupActionBar() {
		android.support.v7.app.ActionBar ab = this.getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle("选择商户类型");
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void initViews() {

		navBackButton = (Button) findViewById(R.id.Button_nav_back);
		navBackButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.TextView_nav_title);
		titleView.setText("选择商户类型");

		yesLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_business_license_yes);
		noLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_business_license_no);

		noLayout.setOnClickListener(this);
		yesLayout.setOnClickListener(this);
	}

	@Override
	public void bindViews() {

	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		agentNo = intent.getStringExtra("agentno");
		userTicket = intent.getStringExtra("userticket");
		selectTerminals = intent.getStringExtra("selectTerminals");

		bindViews();
	}

	public void startPlaceActivity() {
		Intent intent = new Intent(SelectLicenseActivity.this,
				SelectPlaceActivity.class);

		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("checkLicense", checkLicense);
		intent.putExtra("selectTerminals", selectTerminals);

		startActivity(intent);
	}

	public void startAmountActivity() {
		Intent intent = new Intent(SelectLicenseActivity.this,
				SelectAmountActivity.class);

		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		// No checkPlace extra is sent here, so SelectAmountActivity reads it as false; its place
		// field then depends only on the license flag and the terminal marker.
		intent.putExtra("checkLicense", checkLicense);
		intent.putExtra("selectTerminals", selectTerminals);

		startActivity(intent);
	}

	public void dispatchNext() {
		// The place question is asked only when the terminal selection lacks the POS marker string
		// and there is no license. A merchant with no license but with the marker present, or any
		// licensed merchant, goes straight to SelectAmountActivity, which then reports a place as
		// present.
		if (selectTerminals.indexOf("小财神POS") == -1 && !checkLicense) {
			startPlaceActivity();
		} else {
			startAmountActivity();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.Button_nav_back:
			finish();
			break;
		case R.id.RelativeLayout_business_license_yes:
			// Each row stores its answer before dispatching, so the next screen gets the value of
			// the latest tap.
			checkLicense = true;
			dispatchNext();
			break;
		case R.id.RelativeLayout_business_license_no:
			checkLicense = false;
			dispatchNext();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent records the span in which this
		// screen is visible.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

}

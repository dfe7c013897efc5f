/*
 * Asks whether the merchant has a business place. SelectLicenseActivity shows this step only to
 * merchants without a license whose terminals lack the POS marker. initData copies the merchant
 * number, ticket, terminal selection and license flag from the Intent. Tapping yes or no sets
 * checkPlace and opens SelectAmountActivity with all five values, where checkPlace decides the
 * place field of the tier request.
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

import org.json.JSONObject;

public class SelectPlaceActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout yesLayout, noLayout;

	private Button navBackButton;
	private TextView titleView;

	private JSONObject payload = new JSONObject();
	private String userTicket = "";
	private String agentNo = "";
	private String selectTerminals;
	private boolean checkLicense = false;
	/**
	 * Defaults to false and is replaced by each row tap before startAmountActivity sends it.
	 */
	private boolean checkPlace = false;

	private void setupActionBar() {

		android.support.v7.app.ActionBar ab = this.getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		// The same title is also written to the layout's own title view in initViews.
		ab.setTitle("选择经营场所");
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));

	}

	@Override
	public void initViews() {
		// 查找按钮
		navBackButton = (Button) findViewById(R.id.Button_nav_back);
		navBackButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.TextView_nav_title);
		titleView.setText("选择经营场所");

		yesLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_business_place_yes);
		noLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_business_place_no);

		yesLayout.setOnClickListener(this);
		noLayout.setOnClickListener(this);

	}

	@Override
	public void bindViews() {

	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {

		Intent intent = getIntent();
		agentNo = intent.getStringExtra("agentno");
		userTicket = intent.getStringExtra("userticket");
		selectTerminals = intent.getStringExtra("selectTerminals");
		checkLicense = intent.getBooleanExtra("checkLicense", false);
		bindViews();

	}

	public void startAmountActivity() {
		Intent intent = new Intent(SelectPlaceActivity.this,
				SelectAmountActivity.class);

		intent.putExtra("agentno", agentNo);
		intent.putExtra("userticket", userTicket);
		intent.putExtra("checkLicense", checkLicense);
		// SelectAmountActivity reads this only when checkLicense is false and the terminal string
		// lacks the POS marker; in that case "yes" here makes its 是否有经营场所 field "是".
		intent.putExtra("checkPlace", checkPlace);
		intent.putExtra("selectTerminals", selectTerminals);

		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.Button_nav_back:
			finish();
			break;
		case R.id.RelativeLayout_business_place_yes:
			// Both rows open the same screen and differ only in the flag they store first.
			checkPlace = true;
			startAmountActivity();
			break;
		case R.id.RelativeLayout_business_place_no:
			checkPlace = false;
			startAmountActivity();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_place);
		this.setupActionBar();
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

/*
 * Shows a payment guide image picked by the pay type passed in the launching intent: one picture
 * for the JD key and another for the WeChat key. The action bar's up arrow closes the screen.
 * Analytics sessions are paused and resumed along with the activity.
 */
package com.prilalix.index.qrcpay;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ImageView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.Constants;

/**
 * @category 支付指引
 */
public class PayExplainActivity extends BaseActivity {

	private ImageView	explainImage;

	@Override
	public void initData() {
	}

	@Override
	public void initListeners() {

	}

	public void initViews() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle("支付引导");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));

		explainImage = (ImageView) findViewById(R.id.ig_explain);
		// A missing or unknown type matches neither branch, so the layout's own image stays;
		// calling equals on the constant keeps a null extra from throwing.
		String typePay = getIntent().getStringExtra(Constants.typePayKey);
		if(Constants.jdPayKey.equals(typePay)){
			explainImage.setImageDrawable(getResources().getDrawable(R.drawable.jdpay_explain));
		}else if(Constants.weixinPayKey.equals(typePay)){
			explainImage.setImageDrawable(getResources().getDrawable(R.drawable.weixinpay_explain));
		}
		
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The layout must be set before initViews, because findViewById there needs these views to
		// exist.
		setContentView(R.layout.activity_pay_explain);
		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		boolean state;
		switch (paramMenuItem.getItemId()) {
		// This is the up arrow enabled in initViews; returning true marks the tap as handled after
		// closing the screen.
		case android.R.id.home:
			finish();
			state = true;
			break;
		default:
			state = super.onOptionsItemSelected(paramMenuItem);
			break;
		}
		return state;
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

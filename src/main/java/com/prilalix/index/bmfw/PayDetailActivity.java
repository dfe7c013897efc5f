/*
 * Shows a screen whose action bar title comes from the "title" extra, which PublicPayActivity
 * fills with its detail button label. A click on any view handled by onClick, or on the home
 * arrow, closes the screen. Pause and resume are reported to the Umeng analytics agent.
 */
package com.prilalix.index.bmfw;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;

public class PayDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void initViews() {
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);

		Intent intent = getIntent();

		String title = intent.getStringExtra("title");

		actionBar.setTitle(title);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void loadData() {
		initData();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xqd_activity_pay_detail);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is consumed here and reports true; every other item goes to the base class.
		boolean valueToReturn = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			valueToReturn = super.onOptionsItemSelected(item);
			break;
		}
		return valueToReturn;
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

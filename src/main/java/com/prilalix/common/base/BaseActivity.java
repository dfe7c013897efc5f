package com.prilalix.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.prilalix.common.util.DialogUtils;

/**
 * Base of the app's screens. Each screen is kept in ActivityStack while it exists. Once a screen
 * sets its layout, it finds its views (initViews), sets its listeners (initListeners) and loads
 * its data (loadData, which by default is initData).
 */
public class BaseActivity extends android.support.v7.a.b_2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initViews();
		initListeners();
		loadData();
	}

	public void initViews() {
	}

	public void initListeners() {
	}

	public void loadData() {
		initData();
	}

	public void initData() {
	}

	public Activity getActivity() {
		return this;
	}

	public Activity getActivityContext() {
		return this;
	}

	public Activity getContext() {
		return this;
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** A dialog with the text and one button that closes it. */
	public void showMessage(String text) {
		DialogUtils.showAlert(this, "提示", text, "确定", null, (com.prilalix.xqd.common.callback.ResultCallback) null, true);
	}

	public void showErrorDialog(String text) {
		showMessage(text);
	}
}

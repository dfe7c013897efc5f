package com.prilalix.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.prilalix.common.util.DialogUtils;

/**
 * Base of the app's screens. Each screen is kept in ActivityStack while it exists. Once a screen
 * sets its layout, it finds its views (initViews, or under the screen's own name: initView,
 * initToolbar, fillStaticUIData), sets its listeners (initListeners, initialize) and loads its data
 * (loadData, which by default is initData; processLogic, loadIntentData, onPostInit, onReady,
 * loadUserData, readIntentData, readIntentExtras, loadResult, onLoadData, onLoadFinished,
 * initUserData, onBindingEnded). The other hooks (bindViews, bindData, refreshViews, refreshView,
 * refreshStatusUi, fillUI, fillDynamicUIData, setupViews) are the screens' own to call.
 */
public class BaseActivity extends android.support.v7.app.AppCompatActivity {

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
		initView();
		initToolbar();
		fillStaticUIData();
		initListeners();
		initialize();
		loadData();
		processLogic();
		loadIntentData();
		onPostInit();
		onReady();
		loadUserData();
		readIntentData();
		readIntentExtras();
		loadResult();
		onLoadData();
		onLoadFinished();
		initUserData();
		onBindingEnded();
	}

	public void initViews() {
	}

	public void initView() {
	}

	public void initToolbar() {
	}

	public void fillStaticUIData() {
	}

	public void initListeners() {
	}

	public void initialize() {
	}

	public void loadData() {
		initData();
	}

	public void initData() {
	}

	public void processLogic() {
	}

	public void loadIntentData() {
	}

	public void onPostInit() {
	}

	public void onReady() {
	}

	public void loadUserData() {
	}

	public void readIntentData() {
	}

	public void readIntentExtras() {
	}

	public void loadResult() {
	}

	public void onLoadData() {
	}

	public void onLoadFinished() {
	}

	public void initUserData() {
	}

	public void onBindingEnded() {
	}

	public void bindViews() {
	}

	public void bindData() {
	}

	public void refreshViews() {
	}

	public void refreshView() {
	}

	public void refreshStatusUi() {
	}

	public void fillUI() {
	}

	public void fillDynamicUIData() {
	}

	public void setupViews() {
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

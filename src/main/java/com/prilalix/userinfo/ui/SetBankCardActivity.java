/*
 * Shows one bank card's details, fetched from the API by the primary key passed in the intent, and
 * lets the user set that card as the default or delete it. initialize reads the views, the key,
 * the user code and the ticket; loadData then sends the detail request, whose listener fills the
 * views through showBankCard. Each request shows a progress dialog, builds its parameters from the
 * app version name, user code, ticket and key, and sends them through VolleyNetwork with the API
 * base URL and a 30 second timeout. The set-default button is enabled or disabled from the card's
 * default flag, and finishWithResult returns an action flag to the caller.
 */
package com.prilalix.userinfo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

/**
 * 编辑银行卡页面,若银行卡已被设为主卡,则设为主卡按钮禁止点击
 */
public class SetBankCardActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Taken from the "bank_primary_key" extra; when it is null or empty, neither the detail nor
	 * the set-default request is sent.
	 */
	String primaryKey; //银行卡唯一标识
	private String userCode;
	private String userTicket;
	TextView accountStateView; // 是否为默认账号
	private TextView bankNameView; // 银行卡名称
	private TextView bankTitleView; // 银行卡Title
	private TextView accountNameView; // 持卡人名字
	private TextView accountNumberView; // 银行卡号
	private Button deleteButton; // 删除银行卡

	private Button setDefaultButton; // 设为主卡

	// 尝试获取银行账户详情
	private void fetchBankCardDetail(String primaryKey) {
		String useCaseName = "单张银行卡详情";
		final Context context = getActivity();
		// The response goes to BankCardDetailListener and failures go to
		// BankCardDetailErrorListener, both holding this activity.
		String req = ParamBuilder.buildBankCardDetailParams(
				CommonUtils.getAppVersionName(context), userCode, userTicket, primaryKey);
		DialogUtils.showProgress(this, "加载中");
		// The instance is looked up with this activity's class name, and the base URL and timeout
		// are set again on every call before sending.
		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(getActivity(), getActivity()
				.getClass().getName());
		CommonUtils.logMessage(useCaseName + " ："+"req = " + req);
		volleyNetwork.setBaseUrl(Constants.apiUrl);
		volleyNetwork.setTimeoutMs(30000);
		volleyNetwork.sendRequest(req, new BankCardDetailListener(this),new BankCardDetailErrorListener(this));
	}

	// 显示银行卡信息
	final void showBankCard(String bankTitle, String bankTailNum,String accountNum, String accountName, String bankName,String defaultStr) {
		// For bankTitle "ABC" and tail "1234", the title reads "ABC(尾号1234)".
		bankTitleView.setText(bankTitle + "(尾号" + bankTailNum + ")");
		// getDefaultLabel also enables or disables the set-default button.
		accountStateView.setText(getDefaultLabel(defaultStr));
		accountNumberView.setText(accountNum);
		accountNameView.setText(accountName);
		bankNameView.setText(bankName);
		// Closes the progress dialog opened by fetchBankCardDetail.
		DialogUtils.dismissProgress();
	}

	// 尝试设置默认银行账户
	private void setDefaultAccount(String primaryKey) {
		// Called from onClick only when primaryKey is non-empty.
		String useCaseName = "接口_设置默认银行卡";
		final Context context = getActivity();
		DialogUtils.showProgress(this, "加载中");
		String req = ParamBuilder.buildSetDefaultCardParams(
				CommonUtils.getAppVersionName(context), userCode,
				userTicket, primaryKey);
		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(getActivity(), getActivity()
				.getClass().getName());
		CommonUtils.logMessage(useCaseName + " ："+"req = " + req);
		volleyNetwork.setBaseUrl(Constants.apiUrl);
		volleyNetwork.setTimeoutMs(30000);
		// 建立http请求并执行
		volleyNetwork.sendRequest(req, new SetDefaultCardListener(this),new SetDefaultCardErrorListener(this));
	}

	// 尝试删除银行卡
	final void deleteAccount(String primaryKey) {

		// Unlike setDefaultAccount's caller, this method does not check primaryKey itself.
		String useCaseName = "接口_删除银行卡";
		final Context context = getActivity();
		DialogUtils.showProgress(this, "加载中");
		String req = ParamBuilder.buildDeleteCardParams(
				CommonUtils.getAppVersionName(context), userCode,
				userTicket, primaryKey);
		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(getActivity(), getActivity()
				.getClass().getName());
		CommonUtils.logMessage(useCaseName + " ："+"req = " + req);
		volleyNetwork.setBaseUrl(Constants.apiUrl);
		volleyNetwork.setTimeoutMs(30000);
		volleyNetwork.sendRequest(req, new DeleteBankCardListener(this),new DeleteBankCardErrorListener(this));
	}


	final void finishWithResult(String flag) {
		CommonUtils.logMessage("send result intent");
		Intent intent = new Intent();
		// The caller receives RESULT_OK with the flag under the "action_flag" extra, then this
		// screen closes.
		intent.putExtra("action_flag", flag);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	@SuppressLint("NewApi")
	private CharSequence getDefaultLabel(String defaultStr) {
		CharSequence result;
		// Only the exact string "true" marks the card as default; any other value, including null,
		// enables the button.
		if ("true".equals(defaultStr)) {
			result = getString(R.string.bank_default_account);
			disableSetDefaultButton();
		} else {
			result = getString(R.string.bank_no_default_account);
			enableSetDefaultButton();
		}
		return result;

	}

	private void setupActionBar() {
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle(R.string.userinfo_bank_card_manager);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	private void enableSetDefaultButton() {
		setDefaultButton.setClickable(true);
		setDefaultButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_blue_selector));
	}

	/**
	 * 禁用设置默认银行卡按钮
	 */
	final void disableSetDefaultButton() {
		// setClickable(false) stops clicks while the button stays enabled; the different
		// background shows the disabled state.
		setDefaultButton.setClickable(false);
		setDefaultButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_blue_no_enable));
	}

	private void confirmDelete() {
		// The user's choice is handled by SetBankCardCallback.
		DialogUtils.showAlert(this,"提示","确认删除此银行卡吗？","确定","取消", new SetBankCardCallback(this),true);
	}

	@Override
	public void initialize() {
		Intent intent = getIntent();
		setDefaultButton = (Button) findViewById(R.id.btn_set_default_account);
		deleteButton = (Button) findViewById(R.id.btn_delete_account);
		setDefaultButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		bankTitleView = (TextView) findViewById(R.id.tv_bank_title);
		accountStateView = (TextView) findViewById(R.id.tv_account_state);
		accountNumberView = (TextView) findViewById(R.id.tv_account_no);
		accountNameView = (TextView) findViewById(R.id.tv_account_name);
		bankNameView = (TextView) findViewById(R.id.tv_bank_name);

		// loadData and every request rely on these three values; userCode and userTicket default
		// to null when unset.
		primaryKey = intent.getStringExtra("bank_primary_key");
		userCode = PrefsUtils.getStringPref(SetBankCardActivity.this,
				getResources().getString(R.string.user_code), null);
		userTicket = PrefsUtils.getStringPref(SetBankCardActivity.this,
				getResources().getString(R.string.user_ticket), null);
	}

	@Override
	public void loadData() {
		// With no key no request is sent and the detail views stay as the layout set them.
		if (!TextUtils.isEmpty(primaryKey)) {
			fetchBankCardDetail(primaryKey);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_default_account:
			if (!TextUtils.isEmpty(primaryKey)) {
				setDefaultAccount(primaryKey);
			}
			break;
		case R.id.btn_delete_account:
			confirmDelete();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_default_bankcard);
		// The action bar is set up in onCreate, after the content view is set.
		setupActionBar();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }

}

/*
 * Shows the service introduction, with title, content and policy text taken from intent extras,
 * behind an agreement toggle that enables or disables the apply button. Tapping the agreement link
 * opens the agreement in WebViewActivity. Applying checks connectivity, shows a progress dialog
 * and sends an activation request using the user code and ticket loaded from preferences. Separate
 * listener classes that hold this activity handle the response, the error and cancellation.
 */
package com.prilalix.index.helppay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.WebViewActivity;

public class HelpRepayAgreementActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private TextView titleView;
	private TextView contentView;
	private TextView policyView;
	private TextView agreementLinkView;
	private ToggleButton agreeToggle;
	private Button applyButton;

	private LinearLayout agreeLayout;

	private String userCode;
	private String userTicket;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_repay_agreement);
		setupActionBar();
	}
	
	// 标题栏
	private void setupActionBar()
	{
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("帮你还业务介绍");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}
	
	/**
	 * Enabling and the drawable always change together, so a disabled button also looks disabled.
	 */
	private void updateApplyButton(boolean isOn, Button button)
	{
		if (isOn)
		{
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.button_blue_selector);
		}
		else
		{
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.btn_blue_no_enable);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;
		switch (item.getItemId())
		{
		case android.R.id.home:
			consumed = true;
			finish();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	/**
	 * Writes into views found by initViews, so it must run after initViews. It is also the only
	 * place here that sets userCode and userTicket, which submitOpenRequest reads.
	 */
	public void loadIntentData()
	{
		Intent intent = getIntent();
		String titleStr = intent.getStringExtra("title");
		String contentStr = intent.getStringExtra("content");
		String policyStr = intent.getStringExtra("policy");

		titleView.setText(titleStr);
		contentView.setText(contentStr);
		policyView.setText(policyStr);

		userCode = PrefsUtils.getStringPref(getContext(),
				getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(getContext(),
				getString(R.string.user_ticket), "");

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_apply_for:
			submitOpenRequest();
			break;
		// Tapping the row flips the toggle, and that goes through onCheckedChanged, so the apply
		// button state follows.
		case R.id.ll_tv_agree:
			if (agreeToggle.isChecked())
			{
				agreeToggle.setChecked(false);
			}
			else
			{
				agreeToggle.setChecked(true);
			}
			break;
		case R.id.tv_apply_for_agreement:
			openAgreementWeb();
			break;
		default:
			break;
		}
	}

	private void openAgreementWeb()
	{
		Intent intent = new Intent(getContext(), WebViewActivity.class);
		intent.putExtra("url", "http://m.helprepay.example/bnhDetail.html");
		intent.putExtra("title", "还款委托服务协议");
		startActivity(intent);
	}
	
	VolleyNetwork netHelper;

	private void submitOpenRequest()
	{
		netHelper = VolleyNetwork.getInstance(getContext(), getClass().getName());
		// Connectivity is checked first, so no progress dialog appears when offline; only a toast
		// is shown.
		if (!VolleyNetwork.isNetworkConnected(getContext()))
		{
			showToast("无网络请求");
		} 
		else 
		{
			DialogUtils.showProgressWithCancel(getContext(), "加载中", true, false,
					new AgreementCancelListener(this));

			String urlStr = ParamBuilder.getRepayActivateParam(userCode,
					userTicket);
			CommonUtils.logMessage("help open req：" + urlStr);
			netHelper.setBaseUrl(Constants.apiUrl);
			netHelper.setTimeoutMs(30 * 1000);
			// userCode and userTicket are still null here unless loadIntentData has run.
			netHelper.sendRequest(urlStr, new AgreementOpenListener(this),
					new AgreementErrorListener(this));
		}
	}
	
	@Override
	public void initViews()
	{
		applyButton = (Button) findViewById(R.id.btn_apply_for);
		titleView = (TextView) findViewById(R.id.tv_agreement_title);
		contentView = (TextView) findViewById(R.id.tv_agreement_content);
		policyView = (TextView) findViewById(R.id.tv_agreement_notice1);
		agreementLinkView = (TextView) findViewById(R.id.tv_apply_for_agreement);
		agreeToggle = (ToggleButton) findViewById(R.id.agree_toggleButton);
		agreeLayout = (LinearLayout) findViewById(R.id.ll_tv_agree);

		applyButton.setOnClickListener(this);
		agreeLayout.setOnClickListener(this);
		// The listener is attached before setChecked(true). If the layout starts the toggle
		// unchecked, the callback then fires and enables the apply button. If it already starts
		// checked, no callback fires.
		agreeToggle.setOnCheckedChangeListener(this);
		agreementLinkView.setOnClickListener(this);
		
		agreeToggle.setChecked(true);
	}

	@Override
	public void onReady()
	{

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			updateApplyButton(true, applyButton);
		}
		else
		{
			updateApplyButton(false, applyButton);
		}
	}

}

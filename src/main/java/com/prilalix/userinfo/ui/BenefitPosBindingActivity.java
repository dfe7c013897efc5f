package com.prilalix.userinfo.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.xqd.common.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a 惠POS terminal (device type 小财神pos) by its serial number with the backend. Opened
 * from the device list with "flag" (bingdingflag to bind, tixianflag to bind before withdrawing),
 * "userCode" and "userTicket".
 */
public class BenefitPosBindingActivity extends BaseActivity implements View.OnClickListener {
	private static final String deviceType = "小财神pos";

	private String userCode = "";
	private String userTicket = "";
	private EditText snInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bpos_binding);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("绑定惠POS");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	@Override
	public void initViews() {
		snInput = (EditText) findViewById(R.id.et_bpos_sn);
		findViewById(R.id.btn_bpos_bind).setOnClickListener(this);
		userCode = getIntent().getStringExtra("userCode");
		userTicket = getIntent().getStringExtra("userTicket");
		((TextView) findViewById(R.id.tv_bpos_prompt)).setText("tixianflag".equals(getIntent().getStringExtra("flag"))
				? "绑定惠POS后即可提现" : "请输入惠POS机身上的机具编号");
	}

	@Override
	public void onClick(View v) {
		String sn = snInput.getText().toString().trim();
		if (sn.isEmpty()) {
			showMessage("请输入机具编号");
			return;
		}
		DialogUtils.showProgress(this, "正在绑定");
		VolleyNetwork network = VolleyNetwork.getInstance(this, getClass().getName());
		network.setBaseUrl(Constants.apiUrl);
		network.setTimeoutMs(30000);
		network.sendRequest(ParamBuilder.getDeviceBindParam(userCode, userTicket, sn, deviceType, "",
				CommonUtils.getAppVersionName(this)), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						DialogUtils.dismissProgress();
						try {
							JSONObject json = new JSONObject(response);
							if ("1".equals(json.getString("结果"))) {
								DialogUtils.showAlert(BenefitPosBindingActivity.this, "提示", json.getString("结果描述"), "确定",
										null, new ResultCallback() {
											@Override
											public void onSuccess() {
												finish();
											}

											@Override
											public void onFailure() {
											}
										}, false);
							} else {
								showErrorDialog(json.getString("结果描述"));
							}
						} catch (JSONException e) {
							showErrorDialog("数据异常");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtils.dismissProgress();
						showErrorDialog("网络请求失败");
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

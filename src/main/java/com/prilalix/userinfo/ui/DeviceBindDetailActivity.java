package com.prilalix.userinfo.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备详情: finds the device given in the "deivceNumber" extra in the merchant's bound-device list
 * and shows its type, number, bind time and remark.
 */
public class DeviceBindDetailActivity extends BaseActivity {
	private TextView detailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_bind_detail);
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.device_bind_detail_title);
	}

	@Override
	public void initViews() {
		detailText = (TextView) findViewById(R.id.tv_device_bind_detail);
	}

	@Override
	public void loadData() {
		final String deviceNumber = getIntent().getStringExtra("deivceNumber");
		detailText.setText("设备编号：" + deviceNumber);
		String userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code), "");
		String userTicket = PrefsUtils.getStringPref(this, getString(R.string.user_ticket), "");
		String req = ParamBuilder.getBindListParam(this, userCode, userTicket, "1");
		VolleyNetwork volleyNetwork = VolleyNetwork.getInstance(this, this.getClass().getName());
		DialogUtils.showProgress(this, "加载中");
		volleyNetwork.setBaseUrl(Constants.apiUrl);
		volleyNetwork.setTimeoutMs(30000);
		volleyNetwork.sendRequest(req, new Response.Listener<String>() {
			@Override
			public void onResponse(String res) {
				DialogUtils.dismissProgress();
				try {
					JSONArray array = new JSONObject(res).getJSONArray("小精灵绑定列表");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						if (object.getString("小精灵编号").equals(deviceNumber)) {
							detailText.setText("设备类型：" + object.getString("设备类型") + "\n设备编号：" + deviceNumber
									+ "\n绑定时间：" + object.getString("绑定时间") + "\n备注：" + object.getString("用户备注"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(DeviceBindDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError e) {
				DialogUtils.dismissProgress();
				CommonUtils.handleErrorResponse(DeviceBindDetailActivity.this, e);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}

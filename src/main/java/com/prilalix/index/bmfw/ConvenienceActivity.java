/*
 * Opens the bill-payment flow for water, electricity or gas. A button tap maps the fee type to a
 * cache key and reads a stored response from CacheManager. When that response's result code is
 * "1", the flat company list is regrouped by city and PublicPayActivity is started with the
 * grouped JSON, the user fields loaded in loadData and a button label. No network request is made
 * here, so a tap with nothing cached has no visible effect. Rejected or malformed cached data is
 * cleared so it is not read again.
 */
package com.prilalix.index.bmfw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.cache.CacheManager;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvenienceActivity extends BaseActivity implements View.OnClickListener {

	/** 水电燃气类型 */
	private static int TYPE_WATER = 1; // 水费
	private static int TYPE_ELECTRICITY = 2; // 电费
	private static int TYPE_GAS = 3; // 燃气费

	/**
	 * Filled from preferences in loadData, defaulting to an empty string when absent, and passed
	 * on unchanged in the next intent.
	 */
	private String userCode = "";
	private String userTicket = "";
	private String userName = "";

	/**
	 * Turns one row per company into one object per city. The first row seen for a city becomes
	 * that city's object, keeps all its fields and gets a "companys" array holding its own
	 * company. Later rows with the same cityname only append a company built from them. For
	 * example, rows (A, c1), (B, c2), (A, c3) give A with [c1, c3] and B with [c2]. City order
	 * follows Hashtable enumeration, which is unspecified; PublicPayActivity sorts the cities
	 * afterwards.
	 */
	private JSONArray groupCompanysByCity(JSONObject object) throws JSONException {
		JSONArray allCompanies = object.getJSONArray("水电燃气列表");
		JSONArray newCitys = new JSONArray();
		Hashtable<String, JSONObject> citysMap = new Hashtable<String, JSONObject>();
		for (int i = 0; i < allCompanies.length(); i++) {
			JSONObject city = allCompanies.getJSONObject(i);
			String cityname = city.getString("cityname");
			if (citysMap.containsKey(cityname)) {
				citysMap.get(cityname).getJSONArray("companys").put(buildCompanyJson(city));
			} else {
				JSONObject company = buildCompanyJson(city);

				JSONArray companys = new JSONArray();
				companys.put(company);

				// Adds the array to the input row itself, so the source JSON is changed as well.
				city.put("companys", companys);
				citysMap.put(cityname, city);
			}
		}
		Enumeration<String> keys = citysMap.keys();
		while (keys.hasMoreElements()) {
			String nextElement = keys.nextElement();
			newCitys.put(citysMap.get(nextElement));
		}
		return newCitys;
	}

	/**
	 * Copies only the company-level fields of a row. A missing field throws JSONException and
	 * aborts the whole grouping. "gid" is copied with get, so its JSON type is kept.
	 */
	private JSONObject buildCompanyJson(JSONObject city) throws JSONException {
		JSONObject company = new JSONObject();
		company.put("filed1", city.getString("filed1"));
		company.put("companyname", city.getString("companyname"));
		company.put("companyid", city.getString("companyid"));
		company.put("companydesc", city.getString("companydesc"));
		company.put("filed1desc", city.getString("filed1desc"));
		company.put("remark", city.getString("remark"));
		company.put("tip", city.getString("tip"));
		company.put("gid", city.get("gid"));
		return company;
	}

	private void bindClickListeners() {
		findViewById(R.id.btn_electricity_bill).setOnClickListener(this);
		findViewById(R.id.btn_water_bill).setOnClickListener(this);
		findViewById(R.id.btn_gas_bill).setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void setupActionBar() {
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle("便民服务");
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	public void handleQueryResponse(JSONObject jobj, String cache_type, int payType) {

		CommonUtils.logMessage("onResponse_cache");
		CommonUtils.logMessage("jobj = " + jobj.toString());
		CommonUtils.logMessage("cache_type = " + cache_type);
		CommonUtils.logMessage("payType = " + payType);

		try {
			// Result "1" opens the payment form, "-1" drops the cache without a message, and any
			// other code does nothing. A response without a result field, or one that fails to
			// parse, is also cleared from the cache.
			if (jobj.has("结果")) {
				String resCode = jobj.getString("结果");
				CommonUtils.logMessage("resCode = " + resCode);

				if ("1".equalsIgnoreCase(resCode)) {

					JSONArray citys = groupCompanysByCity(jobj);

					// payTypes and listSn are still empty at this step.
					Intent intent = new PublicPayIntent(userCode, userTicket, payType, userName, "", "");
					intent.setClass(getContext(), PublicPayActivity.class);
					intent.putExtra("citys", citys.toString());
					intent.putExtra("btnText",
							CommonUtils.getFeeName(payType) + "业务介绍");
					startActivity(intent);
				} else if ("-1".equalsIgnoreCase(resCode)) {
					CacheManager.clearCache(getContext(), cache_type);
				}
			} else {
				CacheManager.clearCache(getContext(), cache_type);
				Toast.makeText(getContext(), "数据异常", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			CacheManager.clearCache(getContext(), cache_type);
			e.printStackTrace();
		}
	}

	public void startQuery(int payType) {
		CommonUtils.logMessage("toWhere");
		String cache_type = "";
		// Any other payType leaves the cache key empty.
		if (TYPE_WATER == payType) {
			cache_type = "water";
		} else if (TYPE_ELECTRICITY == payType) {
			cache_type = "electricity";
		} else if (TYPE_GAS == payType) {
			cache_type = "gas";
		}
		JSONObject cacheObject = CacheManager.getCacheData(getContext(), cache_type);

		if (cacheObject != null) {
			try {
				// The cache entry stores the server response as JSON text under "result", so it is
				// parsed a second time here.
				String result = cacheObject.getString("result");
				JSONObject jobj = new JSONObject(result);
				handleQueryResponse(jobj, cache_type, payType);
			} catch (JSONException e) {
				CacheManager.clearCache(getContext(), cache_type);
				Toast.makeText(getContext(), "数据异常", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}

	}

	@Override
	public void initViews() {
		setupActionBar();
		bindClickListeners();
	}

	@Override
	public void loadData() {
		userCode = PrefsUtils.getStringPref(getContext(), getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(getContext(), getString(R.string.user_ticket), "");
		userName = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_name), "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_electricity_bill:
			startQuery(TYPE_ELECTRICITY);
			break;
		case R.id.btn_water_bill:
			startQuery(TYPE_WATER);
			break;
		case R.id.btn_gas_bill:
			startQuery(TYPE_GAS);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convenience_service);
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
}

/*
 * Lets the user pick a card-reader type and then read a device serial number. The activity fetches
 * a driver list from the server, keeps only Android entries whose two-character type prefix is not
 * filtered out, and writes each new entry to the local driver_type table. It then shows the
 * distinct types in a spinner. The button launches SwipeGetSnActivity, and its result is wrapped
 * in a JSON response that is returned to the caller before the activity finishes. saveDriverTypes
 * needs dbAdapter, which loadData sets.
 */
package com.prilalix.index.swipe;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.db.DriverDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlectSnActivtiy extends BaseActivity {
	private Button snButton;
	private Spinner deviceSpinner;
	private DriverDatabase dbAdapter;
	/**
	 * Sent as "elf_used" in the reader request; nothing shown here assigns it.
	 */
	String elfUsed ;
	/**
	 * Raw list of two-character type prefixes; it is rebuilt by saveDriverTypes and shown by
	 * refreshViews.
	 */
	List driverTypes;
	
	/**
	 * Walks the "驱动列表" array. Any JSON error or too-short type stops the walk through the catch,
	 * so driverTypes keeps only the types added before the failure.
	 */
	void saveDriverTypes(JSONObject driverInfo)
	{
		try {
			// A fresh list on each call keeps types from piling up across reloads.
			driverTypes = new ArrayList();
			JSONArray jary =  driverInfo.getJSONArray("驱动列表");
			CommonUtils.logMessage("jary:"+jary.length());
			for(int i=0; i<jary.length();i++)
			{
				JSONObject info = jary.getJSONObject(i);
				

				if(info.getString("os").equals("android"))     //显示android系统的驱动型号
				{
					ContentValues values = new ContentValues();
					// For example, type "2301" gives "23" and is kept, while "6001" gives "60" and
					// is skipped. A type shorter than two characters throws here.
					String  type = info.getString("type").substring(0, 2);
					if("60".equals(type)||"33".equals(type)||"13".equals(type)||"14".equals(type)||"15".equals(type)||"13".equals(type) )//屏蔽掉60开头的  13   14  15 33
						continue;
					
					CommonUtils.logMessage("type:"+type);
					
					// Added before the database check, so several entries with the same prefix put
					// duplicates in the list; refreshViews removes them.
					driverTypes.add(type);
					values.put("type", type);
					
					values.put("name", info.getString("name"));
					values.put("os", info.getString("os"));
					values.put("drivertype", info.getString("drivertype"));
					values.put("driverversion", info.getString("driverversion"));
					values.put("driver", info.getString("driver"));
					values.put("app_version", CommonUtils.getAppVersionCode(this));
					values.put("eqstyle", info.getString("eqstyle"));
					CommonUtils.logMessage("存储成功"+values.toString());
					Cursor cursor = null;
					// 值经过转义后再拼入查询条件
					String sql = "app_version =" + DatabaseUtils.sqlEscapeString(String.valueOf(CommonUtils.getAppVersionCode(this)))
							+" and type = " + DatabaseUtils.sqlEscapeString(type)
					        +" and name = " + DatabaseUtils.sqlEscapeString(info.getString("name"))
							+" and os = " + DatabaseUtils.sqlEscapeString(info.getString("os"))
							+" and drivertype = " + DatabaseUtils.sqlEscapeString(info.getString("drivertype"))
							+" and driverversion = " + DatabaseUtils.sqlEscapeString(info.getString("driverversion"))
							+" and driver = " + DatabaseUtils.sqlEscapeString(info.getString("driver"));	
					// The match covers every stored column except eqstyle. If eqstyle is the only
					// difference, no new row is inserted, and reloading the same list adds
					// nothing.
					cursor = dbAdapter.querySql("driver_type","*",sql);
					if(cursor!=null && cursor.moveToNext())
					{
						// 已存在相同记录，不做操作
						cursor.close();
					}else
					{
						// The cursor is closed in both branches.
						dbAdapter.insertRow("driver_type", values);
						if(cursor!=null){
							cursor.close();
						}
					}
				}   		
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	
	}
	
	
	private void initActionBar() {
		// 以下为自定义标题部分
		android.support.v7.app.ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setIcon((Drawable) null);
		bar.setTitle(R.string.select_sn_title);
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * 启动刷卡器查找
	 */
	final void startSnSelection() {
		// If a put fails, the keys after it are missing, but the activity is still launched.
		JSONObject request = new JSONObject();
		try {
			request.put("serviceType",   "");
			request.put("addInfo", "{data phoneorder=(111111111) ordertype=(server_order_pay)/}");
			request.put("elf_used", elfUsed);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Intent i = new Intent();
		i.setClass(this, SwipeGetSnActivity.class);
		i.putExtra("reqType", 609);
		i.putExtra("requestStr", request.toString());
		i.setClass(this, SwipeGetSnActivity.class);

		// Request code 10 must match the check in onActivityResult.
		startActivityForResult(i, 10);
	}

	private void loadDriverList() {

		DialogUtils.showProgress(this, "加载中");
		String param = ParamBuilder.getDriverListParam(this, "C311DC27444E4C8AAE0DC2EA59131368");
		VolleyNetwork request = VolleyNetwork.getInstance(this,getClass().getName());
		CommonUtils.logMessage("req："+ param);
		request.setBaseUrl(Constants.apiUrl);
		// 60000 ms is a 60-second timeout for the driver-list request.
		request.setTimeoutMs(60000);
		request.sendRequest(param, new SlectSnResponseListener(this),new SlectSnErrorListener(this));
		
	}
	
	
	
	
	/**
	 * Each item is shown through its toString in the default spinner layouts.
	 */
	public void fillSpinner(List objects) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, objects);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		deviceSpinner.setAdapter(adapter);
	}
	
	@Override
	public void initViews() {
		initActionBar();

		deviceSpinner = (Spinner) findViewById(R.id.payplugin_select_device_number_spinner1);
		snButton = (Button) findViewById(R.id.payplugin_select_device_number_button1);
		snButton.setVisibility(View.VISIBLE);
		//加载sn
		snButton.setOnClickListener(new SlectSnClickListener(this));
		deviceSpinner.setEnabled(true);
		deviceSpinner.setOnItemSelectedListener(new SlectSnItemSelectedListener(this));

	}
	
	@Override
	public void refreshViews() {
		// Deduplicates and sorts the prefixes collected by saveDriverTypes before they are shown.
		driverTypes =  CommonUtils.removeDuplicates(driverTypes); 
		driverTypes =CommonUtils.sortDescending(driverTypes);   

		CommonUtils.logMessage("spinner_items"+driverTypes);
		fillSpinner(driverTypes);

	}

	@Override
	public void loadData() {
		// Must be set before the server response reaches saveDriverTypes, which writes through it.
		dbAdapter = ((QDPayPluginApp)this.getApplication()).getDbAdapter();
		loadDriverList();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up/home arrow simply closes the activity without setting a result.
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_sn);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 获取从刷卡器取得的扫描结果
		if (requestCode == 10) {
			JSONObject snObject = new JSONObject();
			try {
				snObject.put("rescode", "0");
				snObject.put("devicenumber", "");
				if (resultCode == RESULT_OK) {
					snObject.put("rescode", "1");
					snObject.put("devicenumber", data.getStringExtra("sn"));
				}
				snObject.put("resmsg", "");
				
				Intent i = new Intent();
				i.putExtra("response", snObject.toString());
				// RESULT_OK is returned even on cancel, so the caller must check rescode. If a put
				// throws, finish is skipped.
				setResult(RESULT_OK, i);	
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the resume call below so the analytics agent sees each visible session.
		MobclickAgent.onPause(SlectSnActivtiy.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(SlectSnActivtiy.this);
	}
	
}

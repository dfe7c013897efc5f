/*
 * Collects a phone number for a payment receipt, uploads it and then opens the signature screen.
 * initData reads uuid, reqType and a JSON "response" from the intent; those values are passed on
 * to SignActivity unchanged. Key presses sent to onKeyPress build phoneBuilder. Submit validates
 * the number, sends the upload request and opens the sign page at once, without waiting for the
 * reply. onCreate may also switch Bluetooth on when the saved print setting is automatic, and the
 * back key is consumed.
 */
package com.prilalix.index.swipe;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.sign.SignActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptPhoneNumActivity extends BaseActivity{
	
	private EditText phoneEdit;
	/**
	 * Holds at most 11 characters; the digit keys stop appending once it reaches that length.
	 */
	private StringBuilder phoneBuilder;
	private String uuid;
	/**
	 * Defaults to 602 when the intent has no "reqType"; it is forwarded to SignActivity.
	 */
	private int requestType;
	/**
	 * Stays null if the "response" extra is not valid JSON, because the exception is only printed.
	 */
	private JSONObject response;
    private String userCode = "";
    private String userTicket = "";
    private String userName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phoneBuilder = new StringBuilder();
    	setContentView(R.layout.activity_receipt_phone);
    	//取得默认外设连接方式
    	String isDeviceAuto = PrefsUtils.getStringPref(
    			this, getString(R.string.bluetooth_print_auto_nonauto)+userCode,
    			getString(R.string.bluetooth_print_device_non_auto));
    	if(getString(R.string.bluetooth_print_device_auto).equals(isDeviceAuto)){
    		//打开蓝牙
    		BluetoothAdapter  blueadapter  =   BluetoothAdapter.getDefaultAdapter();   
            if(!blueadapter.isEnabled()){   
            	blueadapter.enable();   
            } 
    	}
	}

	@Override
	public void initViews() {
		setupActionBar();
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		// TYPE_NULL prevents the soft keyboard from appearing, so the on-screen keypad is the only
		// way to enter text.
		phoneEdit.setInputType(InputType.TYPE_NULL);
	}

	@Override
	public void bindData() {

	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		uuid = intent.getStringExtra("uuid");
		requestType = intent.getIntExtra("reqType", 602);
		userCode = PrefsUtils.getStringPref(getActivity(),
				getActivity().getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(getActivity(),
				getActivity().getString(R.string.user_ticket), "");
		userName = PrefsUtils.getStringPref(getActivity(),
				getActivity().getString(R.string.user_name), "");
		String responseStr = getIntent().getStringExtra("response");
		try {
			response = new JSONObject(responseStr);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		bindData();
	}
	
	private void setupActionBar(){
		ActionBar actionBar = this.getSupportActionBar(); 
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle(R.string.app_name);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	public void onKeyPress(View view) {

		switch (view.getId()) {
		case R.id.btn_backspace:
			if (phoneBuilder.length() > 0) {
				phoneBuilder = phoneBuilder.deleteCharAt(phoneBuilder
						.length() - 1);
				phoneEdit.setText(phoneBuilder.toString());
			}
			break;
		case R.id.btn_submit:
			// Both checks must pass: at least 11 characters and CommonUtils.isPhoneNumber. A
			// string containing "." reaches this point and is judged only by isPhoneNumber.
			if(phoneBuilder.length()<11||!CommonUtils.isPhoneNumber(phoneBuilder.toString())){
				showToast("手机号格式不对");
			}else{
				requestPhoneReceipt(phoneBuilder.toString());
				// Runs right after the request is sent, so the sign page opens whatever the
				// upload's outcome; the two listeners deal with the reply.
				openSignPage();
			}
			break;
		case R.id.btn_1:
		case R.id.btn_2:
		case R.id.btn_3:
		case R.id.btn_4:
		case R.id.btn_5:
		case R.id.btn_6:
		case R.id.btn_7:
		case R.id.btn_8:
		case R.id.btn_9:
		case R.id.btn_0:
		// The point key shares the digit path, so "." can be typed into the number.
		case R.id.btn_point:
			String tmpStr = ((Button) view).getText().toString();
			if(phoneBuilder.length()<11){
				phoneBuilder.append(tmpStr);
				phoneEdit.setText(phoneBuilder.toString());
			}
			break;
		default:
			break;
		}
	}
	
	private void openSignPage(){
		Intent intent = new Intent();
		intent.setClass(this, SignActivity.class);
		intent.putExtra("response", response.toString());
		intent.putExtra("uuid", uuid);
		intent.putExtra("reqType", requestType);
		startActivity(intent);
	}
	/**
	 * Returns true for the back key's release without calling super, so the default back handling
	 * on key up does not run.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    switch (keyCode) {

	        case KeyEvent.KEYCODE_BACK:
	        	return true;
	    }
	    return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * The number arrives in the parameter named realName and goes into the upload request together
	 * with smallSpiritName, userCode and uuid. The reply is handled by the two listener classes.
	 */
	private void requestPhoneReceipt(String realName){
		String requestStr = ParamBuilder.getUploadPhoneParam(
				Constants.smallSpiritName, userCode, uuid,realName);
		// get response
		VolleyNetwork mVolleyNetwork = VolleyNetwork
				.getInstance(this, this.getClass().getName());
		CommonUtils.logMessage("req："+requestStr);
		mVolleyNetwork.setBaseUrl(Constants.apiUrl);
		// A 60000 ms (60 second) timeout for this upload request.
		mVolleyNetwork.setTimeoutMs(60000);
		mVolleyNetwork.sendRequest(requestStr,
				new ReceiptPhoneNumResponseListener(this),
				new ReceiptPhoneNumErrorListener(this));
	}
	
	/**
	 * The Umeng onPause and onResume calls are paired so the analytics session follows this
	 * screen's visibility.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


}

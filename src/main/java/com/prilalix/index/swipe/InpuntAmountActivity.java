/*
 * Collects a payment amount from an on-screen keypad and hands it to the matching payment screen.
 * onKeyPress edits amountBuilder under the limits of canAppendDigit and mirrors it into
 * amountView. submitAmount checks the value, then chooses a start method from payType and the
 * user's saved default pay way; each start method checks the network, logs an analytics event and
 * starts the next activity with the amount. Card payments go through startSwipeCard, which picks
 * the reader screen from the saved default device. initViews creates amountBuilder and amountView,
 * which every keypad, submit and reset path relies on.
 */
package com.prilalix.index.swipe;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.misplus.MISPlusConAndSwipeActivity;
import com.prilalix.index.mispro.MISProSwipeCardActivity;
import com.prilalix.index.msfpay.MSFQRCodePayActivity;
import com.prilalix.index.qrcpay.QRCMasterPayActivity;
import com.prilalix.index.qrcpay.QRCodePayActivity2;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.bean.ResponseInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InpuntAmountActivity extends BaseActivity{

	/**
	 * The amount exactly as typed, such as "12.5". Clear and backspace put it back to "0" rather
	 * than leaving it empty, so the display never goes blank.
	 */
	private StringBuilder amountBuilder;
	private TextView amountView;
	private String payType;
	private String userCode = "";
	private String userTicket = "";
	private String userName = "";
	/**
	 * Read from the "reqType" extra, defaulting to 0; only the value 601 lets onCreateOptionsMenu
	 * offer the switch-device item.
	 */
	private int requestType;
	/**
	 * Static, so one value is shared by every instance. When true, onStart resets the amount to
	 * "0"; nothing in this class ever sets it back to false.
	 */
	public static boolean resetAmount = false;
	
	/**
	 * Tests a copy of current with input appended, so current itself is never modified. A second
	 * ".", or a "0" after a lone "0", is refused. With a point, at most seven integer digits and
	 * two decimals may remain: "12.5" plus "3" gives "12.53" (allowed), and "12.53" plus "4" gives
	 * three decimals (refused). Without a point the whole string must stay under eight characters.
	 */
	public static boolean canAppendDigit(String input, StringBuilder current) {
	    boolean flag = false;
	    StringBuilder stringbuilder = new StringBuilder(current.toString());
	    if ((!input.equals(".") || stringbuilder.indexOf(".") == -1) && (!input.equals("0") || stringbuilder.length() != 1 || stringbuilder.charAt(0) != '0')) {
	        String s = stringbuilder.append(input).toString();
	        // Checks the limits on the combined string, so the first "." is measured together with
	        // the digits already typed.
	        if (s.indexOf(".") != -1) {
	            if (s.substring(s.indexOf(".") + 1).length() < 3 && s.substring(0, s.indexOf(".")).length() < 8) {
	                flag = true;
	            }
	        }else if (s.length() < 8) {
	            flag = true;
	        }
	    }
	    return flag;
	}
	
	/**
	 * Returns false when the current terminal is the pro card reader, or when the saved binding
	 * lists exactly one entry from getXiaoJingLingBindList and no mpos entry. Otherwise it returns
	 * true, including when nothing is bound.
	 */
	private boolean canSwitchDevice(){
		// The key ends with userCode, so the lookup finds the current user's bindings only after
		// initData has loaded userCode.
		String bindDeviceStr = PrefsUtils.getStringPref(
				getActivity(),
				getActivity().getResources().getString(R.string.device_response)+userCode,
				"");
		QDPayPluginApp qdPayPluginApp = (QDPayPluginApp) getActivity()
				.getApplication();
		String terminalType = qdPayPluginApp
				.getCurrentTerminalType();
		boolean isSwitch = true;
		if(terminalType.equalsIgnoreCase(Constants.cardReaderProName)){
			isSwitch = false;
		}else if(!"".equals(bindDeviceStr)){
			ArrayList<String>xjlInfoList = new ArrayList<String>();
			ArrayList<ResponseInfo>mposInfoList = new ArrayList<ResponseInfo>();
			mposInfoList = CommonUtils
					.getMposBindList(bindDeviceStr);
			xjlInfoList = CommonUtils.getXiaoJingLingBindList(bindDeviceStr);
			if(xjlInfoList.size()==1&&mposInfoList.size()==0){
				isSwitch = false;
			}
		}
		
		return isSwitch;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.getLocationJson(this);
		setContentView(R.layout.activity_input_amount);
	}

	@Override
	public void initViews() {
		ActionBar actionBar = this.getSupportActionBar(); 
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle(R.string.input_amount);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
		amountView = (TextView) findViewById(R.id.tv_amount);
		// Starts the builder at "0" so the first digit replaces it instead of forming a leading
		// zero.
		amountBuilder = new StringBuilder();
		amountBuilder.append("0");
		amountView.setText(amountBuilder.toString());
	}

	@Override
	public void initData() {
		// get pay type
		payType = getIntent().getStringExtra(Constants.typePayKey);
		requestType = getIntent().getIntExtra("reqType",0);
		userCode = PrefsUtils.getStringPref(getActivity(),
				getActivity().getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(getActivity(),
				getActivity().getString(R.string.user_ticket), "");
		userName = PrefsUtils.getStringPref(getActivity(),
				getActivity().getString(R.string.user_name), "");
		if ("weixinpay".equals(payType)) {
		} 
	}
	
	/**
	 * The "切换设备" item is added only when requestType is 601 and canSwitchDevice allows it;
	 * setShowAsAction with 2 (always) keeps it in the action bar. In every other case the menu is
	 * cleared, and returning true keeps the emptied menu in place.
	 */
	@Override  
    public boolean onCreateOptionsMenu(final Menu menu) {  
		if(601==requestType){
			if(!this.canSwitchDevice()){
				menu.clear(); 
				return true;
			}else{
				MenuItem  menuItem_exit = menu.add("切换"); 
				menuItem_exit.setTitle("切换设备");
				MenuItemCompat.setShowAsAction(menuItem_exit, 2);
				menuItem_exit.setOnMenuItemClickListener(new DeviceBindMenuItemListener(this));
			}
		}else{
			menu.clear();
		}
		return true;
    }
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     switch (item.getItemId()) {
	         case android.R.id.home:
	             this.finish();
	             return true;
	         default:
	             return super.onOptionsItemSelected(item);
	     }
	 }

	/**
	 * Parses the displayed text; a lone "." is treated as 0. "0." parses to 0.0 and is rejected by
	 * the 0.02 minimum.
	 */
	private void submitAmount(){
		double amount = 0.00d;
		if(!".".equals(amountView.getText().toString())){
			amount = Double.valueOf(amountView.getText().toString());
		}
		if(amount<0.02d){
			showToast("金额应大于或等于0.02元");
			return;
		}
		if(amount>10000000){
			showToast("金额太大");
			return ;
		}
		// Each branch with a saved preference reads it under a key suffixed with userCode,
		// defaulting to the master-pay key. A saved value that matches neither listed key starts
		// nothing. A null or unrecognised payType falls through to card swiping.
		if(payType!=null&&payType.equalsIgnoreCase(Constants.weixinPayKey)){
			String payWayStr = PrefsUtils.getStringPref(getActivity(),
					getString(R.string.last_weixin_pay_default)+userCode,
					Constants.weixinPayKey);
			if(payWayStr.equals(Constants.weixinPayKey)){
				startWeixinMasterPay();
			}else if(payWayStr.equals(Constants.qrCodePayKey)){
				startWeixinPay();
			}
		}else if(payType!=null&&payType.equalsIgnoreCase(Constants.jdPayKey)){
			String payWayStr = PrefsUtils.getStringPref(getActivity(),
					getString(R.string.last_jd_pay_default)+userCode,
					Constants.jdPayKey);
			if(payWayStr.equals(Constants.jdPayKey)){
				startJdMasterPay();
			}else if(payWayStr.equals(Constants.qrCodePayKey)){
				startJdPayWithExplain();
			}
		}else if(payType!=null&&payType.equalsIgnoreCase(Constants.msfPayKey)){
			startMsfQrPay();
		}else if(payType!=null&&payType.equalsIgnoreCase(Constants.aliPayKey)){
			String payWayStr = PrefsUtils.getStringPref(getActivity(),
					getString(R.string.last_ali_pay_default)+userCode,
					Constants.aliPayKey);
			if(payWayStr.equals(Constants.aliPayKey)){
				startAliMasterPay();
			}else if(payWayStr.equals(Constants.qrCodePayKey)){
				startAliMasterPay();
			}
		}else{
			startSwipeCard();
		}
	}
	
	/**
	 * The saved default device is a comma-separated string whose first field names the reader. An
	 * empty preference splits to a single empty field, which matches no branch and shows the
	 * "choose a device" toast.
	 */
	private  void startSwipeCard(){
		String deviceDefaultStr = PrefsUtils.getStringPref(getActivity(),
				getString(R.string.bind_deivce_default)+userCode,
				"");
		CommonUtils.logMessage("deviceDefaultStr:"+deviceDefaultStr);
		String[]deviceStrs = deviceDefaultStr.split(",");
		JSONObject param201 = new JSONObject();
		try {
			// Unlike the other payment paths, this passes the raw builder text ("12.5"), not the
			// two-decimal form from formatAmount.
			param201.put("payMoney",amountBuilder.toString());
			param201.put("serviceType","");
			param201.put("addInfo","{data phoneorder=(111111111) ordertype=(server_order_pay)/}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		if(deviceStrs[0].equals("小精灵")){
			intent.setClass(InpuntAmountActivity.this,SwipeCardActivity.class);
		}else if(deviceStrs[0].equals(Constants.cardReaderProName)){
			intent.setClass(InpuntAmountActivity.this,
					MISProSwipeCardActivity.class);
		}else if(deviceStrs[0].equals(Constants.cardReaderPlusName)){
			intent.setClass(InpuntAmountActivity.this,MISPlusConAndSwipeActivity.class);
		}else{
			showToast("请先选择默认刷卡设备");
			return;
		}
		// Marks the swipe screen's request as type 601 and passes the JSON built above as
		// "requestStr".
		intent.putExtra("reqType", 601);
		intent.putExtra("requestStr", param201.toString());
		startActivity(intent);
	}
	
	/**
	 * Renders the amount with exactly two decimals: "12.5" becomes "12.50" and "0." becomes
	 * "0.00". Null or empty input also gives "0.00". canAppendDigit already limits input to two
	 * decimals, so no rounding takes place here.
	 */
	public String formatAmount(String amountStr){
		String amountShow = "0.00";
		if(amountStr!=null&&!"".equals(amountStr)){
			double amountVal = Double.valueOf(amountStr);
			DecimalFormat decimalFormat = new DecimalFormat("######0.00");
			amountShow = decimalFormat.format(amountVal);
		}
		return amountShow;
	}
	
	// go to weixin scan page
	private void startWeixinPay(){
		// Every start method stops with a toast when there is no network, before logging the
		// analytics event or opening any screen.
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this,"网络连接不可用，请稍后重试",
					Toast.LENGTH_SHORT).show();
			return ;
		}
		MobclickAgent.onEvent(getActivity(), "weichat_pay_inputAmount");
		Intent intent = new Intent(this, QRCodePayActivity2.class);
		intent.putExtra("amount", formatAmount(amountBuilder.toString()));
		intent.putExtra(Constants.typePayKey, Constants.weixinPayKey);
		startActivity(intent);
		
	}
	/**
	 * Opens the same QR code screen as startWeixinPay, but with the JD pay type and an extra "url"
	 * extra that points at a bundled HTML page.
	 */
	private void startJdPayWithExplain(){
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this,"网络连接不可用，请稍后重试",
					Toast.LENGTH_SHORT).show();
			return ;
		}
		MobclickAgent.onEvent(getActivity(), "weichat_pay_inputAmount");
		Intent intent = new Intent(this, QRCodePayActivity2.class);
		intent.putExtra(Constants.typePayKey, Constants.jdPayKey);
		intent.putExtra("amount", formatAmount(amountBuilder.toString()));
		intent.putExtra("url", "file:///android_asset/www/qdelfpersonal/view/account/weixinExplain.html");
		startActivity(intent);
		
	}
	
	/**
	 * Master-pay screens get the formatted amount and a pay type extra; QRCMasterPayActivity is
	 * shared by the WeChat, JD and Ali paths.
	 */
	private void startWeixinMasterPay(){
		if (!CommonUtils.isNetworkConnected(this)) {
			showToast("网络连接不可用，请稍后重试");
			return ;
		}
		MobclickAgent.onEvent(getActivity(), "weichat_pay_inputAmount");
		Intent intent = new Intent(this, QRCMasterPayActivity.class);
		intent.putExtra("amount", formatAmount(amountBuilder.toString()));
		intent.putExtra(Constants.typePayKey, Constants.weixinPayKey);
		startActivity(intent);
	}
	private void startJdMasterPay(){
		if (!CommonUtils.isNetworkConnected(this)) {
			showToast("网络连接不可用，请稍后重试");
			return ;
		}
		MobclickAgent.onEvent(getActivity(), "jd_pay_inputAmount");
		CommonUtils.logMessage("go to QRCMasterPayActivity");
		Intent intent = new Intent(this, QRCMasterPayActivity.class);
		intent.putExtra("amount", formatAmount(amountBuilder.toString()));
		intent.putExtra(Constants.typePayKey, Constants.jdPayKey);
		startActivity(intent);
	}
	
	/**
	 * The only start method that sends no pay type extra, just the formatted amount.
	 */
	private void startMsfQrPay(){
		if (!CommonUtils.isNetworkConnected(this)) {
			showToast("网络连接不可用，请稍后重试");
			return ;
		}
		MobclickAgent.onEvent(getActivity(), "jd_pay_inputAmount");
		Intent intent = new Intent(this, MSFQRCodePayActivity.class);
		intent.putExtra("amount", formatAmount(amountBuilder.toString()));
		startActivity(intent);
	}
	
	private void startAliMasterPay(){
		if (!CommonUtils.isNetworkConnected(this)) {
			showToast("网络连接不可用，请稍后重试");
			return ;
		}
		MobclickAgent.onEvent(getActivity(), "ali_pay_inputAmount");
		CommonUtils.logMessage("go to QRCMasterPayActivity");
		Intent intent = new Intent(this, QRCMasterPayActivity.class);
		intent.putExtra("amount", formatAmount(amountBuilder.toString()));
		intent.putExtra(Constants.typePayKey, Constants.aliPayKey);
		startActivity(intent);
	}

	/**
	 * Backspace removes the last character and falls back to "0" when nothing is left; clear
	 * resets to "0"; submit validates and dispatches. Digit and point keys append their own button
	 * text.
	 */
	public void onKeyPress(View view) {

		switch (view.getId()) {
		case R.id.btn_backspace:
			if (amountBuilder.length() > 0) {
				amountBuilder = amountBuilder.deleteCharAt(amountBuilder
						.length() - 1);
				if (amountBuilder.length() == 0) {
					amountBuilder = new StringBuilder();
					amountBuilder.append("0");
					amountView.setText(amountBuilder.toString());
				} else {

					amountView.setText(amountBuilder.toString());
				}

			}
			break;
		case R.id.btn_clear:
			amountBuilder = new StringBuilder();
			amountBuilder.append("0");
			amountView.setText(amountBuilder.toString());
			break;
		case R.id.btn_submit:
			submitAmount();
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
		case R.id.btn_point:
			String tmpStr = ((Button) view).getText().toString();
			if (canAppendDigit(tmpStr, amountBuilder)) {
				// A leading "0" is replaced by a digit ("0" then "5" gives "5") but kept before a
				// point ("0" then "." gives "0.").
				if ("0".equals(amountBuilder.toString()) && !".".equals(tmpStr)) {
					amountBuilder = new StringBuilder();
				}
				amountBuilder.append(tmpStr);
			}
			// The display is refreshed even when the key was refused, so it always shows the
			// builder's current value.
			amountView.setText(amountBuilder.toString());
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CommonUtils.logMessage(
				"onActivityResult &&& \n" + "requestCode = " +requestCode+ "\n" + "resultCode = " +resultCode
				);
		// Only a result for request code 0 that returns RESULT_OK with isNeedFinish set to true
		// closes this screen.
		if ( 0 == requestCode && resultCode == RESULT_OK) {
			boolean isNeedFinish = data.getBooleanExtra("isNeedFinish", false);
			if (isNeedFinish) {
				finish();
			}
		}

	}
	
	@Override
	protected void onStart() {
		// The reset runs before super.onStart and needs amountView to exist already.
		if(resetAmount){
			amountBuilder = new StringBuilder();
			amountBuilder.append("0");
			amountView.setText(amountBuilder.toString());
		}
		super.onStart();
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

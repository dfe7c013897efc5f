/*
 * Shows the user's limit page in a WebView, plus one action button whose role depends on audit
 * data passed in. initViews loads the page with the agent number and ticket packed into a JSON
 * query and exposes a bridge for the page's script. loadIntentData parses the resultJson extra
 * into status, upgrade and terminal fields and labels the button from them. A click either
 * requests the current audit status or opens license or terminal selection. routeResult sends a
 * status response to the in-review screen or the result screen.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的额度页面
 */

public class SalesAmountActivity extends BaseActivity implements View.OnClickListener {

	private Button amountButton;
	private String userTicket="";
	private String agentNo="";
	private String status="";
	private String errorType="";
	private String supportTerminal="";
	private String canUpgrade="";
	
	@SuppressLint("NewApi")
	private void setupActionBar() {
		 android.support.v7.app.ActionBar actionBar = getSupportActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(false);
	        actionBar.setIcon((Drawable) null);
	        actionBar.setTitle(R.string.userinfo_my_limit);
	        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}
	
	
	@Override
	public void initViews() {
		amountButton = (Button) findViewById(R.id.Button_Amount);
		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		// Script must be enabled for the page itself and for the JsOpen bridge.
		settings.setJavaScriptEnabled(true);
		// A fully transparent background lets the layout show behind the page.
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0)); 
		// Page script reaches UrgentRuleBridge through the name JsOpen, for example
		// JsOpen.jiaji().
		webView.addJavascriptInterface(new UrgentRuleBridge(), "JsOpen");
		webView.setWebViewClient(new SalesWebViewClient(this));
		webView.setWebChromeClient(new SalesWebChromeClient(this));
		// The agent number and ticket are read here, not in loadIntentData, and are reused by
		// every request and screen this activity opens.
		agentNo = this.getIntent().getStringExtra("agentno");
		userTicket = this.getIntent().getStringExtra("userticket");
		JSONObject reqJson = new JSONObject();		
		try {
			reqJson.put("agentNo", agentNo);
			reqJson.put("ticket",userTicket);
			reqJson.put("channel", "dcs");
	        reqJson.put("platform","Android");		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The req parameter carries the JSON text from toString(), percent-encoded, and sign is
		// left empty.
		String pageUrl="https://poscenter.paycenter.example/qdbweb/web/limit/goOwnerLimit?req="+Uri.encode(reqJson.toString())+"&sign=";
		webView.loadUrl(pageUrl);
		amountButton.setOnClickListener(this);
	}

	/**
	 * Only keys that are present overwrite a field, so a missing key keeps the previous value,
	 * which starts empty.
	 */
	public void parseResponse(JSONObject response){
		try {
			if(response.has("状态")){
				status=response.getString("状态");
			}
			if(response.has("是否可以升级")){
				canUpgrade=response.getString("是否可以升级");
			}
			if(response.has("支持设备")){
				supportTerminal=response.getString("支持设备");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void refreshViews(){
		// A status of 没有数据 (no data) offers raising the limit. Any other status, including the
		// empty default left after a parse failure, offers viewing the audit status.
		if("没有数据".equals(this.status)){
			this.amountButton.setText("提升额度");
		}else{
			this.amountButton.setText("查看审核状态");
		}
		if("不可以再升级".equals(this.canUpgrade)){
			// INVISIBLE hides the button but keeps its space in the layout.
			this.amountButton.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void loadIntentData(){
		String resultJson=this.getIntent().getStringExtra("resultJson");
		JSONObject response= new JSONObject();
		try {
			response= new JSONObject(resultJson);
			parseResponse(response);
		}catch (JSONException e2) {
			e2.printStackTrace();
		}
		// Runs even if resultJson failed to parse, so the button then shows the defaults and reads
		// 查看审核状态.
		refreshViews();
	}
	
	/**
	 * With no status key, no screen opens. 审核中 (in review) goes to the in-progress screen and any
	 * other value to the result screen; both receive the whole response as text.
	 */
	public void routeResult(JSONObject response){
		try {
			if(response.has("状态")){
				if("审核中".equals(response.getString("状态"))){
					openCheckDoing(response);
				}else{
					openCheckOk(response);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void openCheckDoing(JSONObject response){
		Intent intent =new Intent(this,CheckResultDoingActivity.class);
		intent.putExtra("agentno", this.agentNo);
		intent.putExtra("userticket", this.userTicket);
		intent.putExtra("resultJson",response.toString());
		this.startActivity(intent);
	}
	
	public void openCheckOk(JSONObject response){
		Intent intent =new Intent(this,CheckResultOKActivity.class);
		intent.putExtra("agentno", this.agentNo);
		intent.putExtra("userticket", this.userTicket);
		intent.putExtra("resultJson",response.toString());
		this.startActivity(intent);
	}
	
	public void openTerminalSelect(){
		Intent intent =new Intent(this,SelectTerminalActivity.class);
		intent.putExtra("agentno", this.agentNo);
		intent.putExtra("userticket", this.userTicket);
		intent.putExtra("supportTerminal", this.supportTerminal);
		this.startActivity(intent);
	}
	
	
	/**
	 * Reads the agent number and ticket from the intent again, the same values initViews stored;
	 * of the four check flags, only checkPos is true.
	 */
	public void openLicenseSelect(){
		Intent intent =new Intent(this,SelectLicenseActivity.class);
		intent.putExtra("agentno",getIntent().getStringExtra("agentno"));
		intent.putExtra("userticket",getIntent().getStringExtra("userticket"));
		intent.putExtra("checkPos", true);
		intent.putExtra("checkElf", false);
		intent.putExtra("checkPhone", false);
		intent.putExtra("checkMpos", false);
		this.startActivity(intent);
	}
	
	public void queryAuditStatus(){

		// Sends the audit-status request to Constants.apiUrl with a 30000 ms (30 s) timeout; both
		// listeners receive this activity.
		DialogUtils.showProgress(this, "加载中");

		String creditAuditParam=ParamBuilder.getCreditAuditStatusParam(this,this.agentNo,this.userTicket);
		// The network instance is looked up by context, with the activity's class name as a tag.
		VolleyNetwork vNetwork=VolleyNetwork.getInstance(
				this.getContext(),this.getContext().getClass().getName());
		CommonUtils.logMessage("req："+creditAuditParam);
		vNetwork.setBaseUrl(Constants.apiUrl);
		vNetwork.setTimeoutMs(30000);

		vNetwork.sendRequest(creditAuditParam,new CheckAuditResponseListener(this),new SalesAmountErrorListener(this));
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.Button_Amount:
			// Written before any branch, so every click stores errorType under agentNo +
			// errorType, for example A1errorType.
			PrefsUtils.putStringPref(this, this.agentNo+"errorType", this.errorType);
			// This branch follows the label set by refreshViews, so both places must use the same
			// text.
			if("查看审核状态".equals(this.amountButton.getText())){
				queryAuditStatus();
				break;
			}
			// The merchant type defaults to normal when unset. Only 360, in any letter case, goes
			// to license selection; every other type goes to terminal selection.
			if("360".equalsIgnoreCase(PrefsUtils.getStringPref(this, "merchantType", "normal"))){
				openLicenseSelect();
				break;
			}
			openTerminalSelect();
			break;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_amount);
		setupActionBar();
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
	@Override
	public void onPause() {
		super.onPause();
		// Reports pause and resume to the analytics agent so its session timing follows this
		// screen.
		MobclickAgent.onPause(this);
	}
	@Override
    public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
    }
	public class UrgentRuleBridge{
		@JavascriptInterface	
        public void jiaji() {
        	// Appends agentno and ticket as raw query values and opens the page in WebViewActivity
        	// with a fixed title.
        	String urlString="https://s.payments.example/urgent/index?"+"agentno="+agentNo+"&"+"ticket="+userTicket;
			Intent intent=new Intent(SalesAmountActivity.this,WebViewActivity.class);
			intent.putExtra("url", urlString);
			intent.putExtra("title", "加急结算规则");
			SalesAmountActivity.this.startActivity(intent);
        }
	}
}

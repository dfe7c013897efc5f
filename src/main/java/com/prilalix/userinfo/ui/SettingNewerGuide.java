/*
 * Shows a newcomer checklist of four tasks (bind a device, a trade, an urgent task, a withdrawal),
 * draws each as done or pending, and opens the screen for a task when its row is tapped. onStart
 * sends the guide request each time the screen becomes visible, and the listener objects for that
 * request receive this activity. The main layout stays invisible until refreshGuideStatus draws
 * the four status fields. Tapping the trade task picks a default terminal from bind data cached in
 * preferences, or first sends a device status request. The intent extra under fromFlag decides
 * whether back and up navigation can leave the screen.
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.index.mpos.MposConnectActivity;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.index.swipe.SwipeCardActivity;
import com.prilalix.index.withdraw.WithdrawActivity;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.bean.ResponseInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingNewerGuide extends com.prilalix.common.base.BaseActivity
	implements View.OnClickListener {	
	/**
	 * Status codes compared in setStatusViews: "1" draws a task as done and "0" as pending.
	 */
	private static final String UNCOMPLETE = "0";
	private static final String COMPLETED = "1";	
	/**
	 * Reward texts for the task rows; the show*Status methods copy them into the *RpText views, so
	 * they must hold their values before refreshGuideStatus runs.
	 */
	String bindText;
	String tradeText;
	String urgentText;
	String withdrawText;	
	private TextView bindRpText, tradeRpText, urgentRpText, withdrawRpText;	
	VolleyNetwork httpRequester;
	/**
	 * Read from preferences in initViews and sent with the device status request.
	 */
	private String userTicket = "";
	/**
	 * Result of the last checkDefaultDevice call: "mpos", "小精灵" or empty.
	 */
	private String deviceDefaultType = "";
	/**
	 * Request code passed on to the payment screens; startTradeTask sets it to 601 before the
	 * device lookup, and 602 selects the swipe card screen in switchConsumeDevice.
	 */
	private int reqType;
	private RelativeLayout bindDeviceLayout, tradeTaskLayout,urgentTaskLayout, withdrawTaskLayout;
	private TextView uncompleteBindText,uncompleteTradeText,uncompleteUrgentText,uncompleteWithdrawText;
	private ImageView completeBindImage, completeTradeImage, completeUrgentImage, completeWithdrawImage;
	private LinearLayout mainLayout;
	private LinearLayout noticeButtonLayout;
	private ToggleButton guideToggle; 
	private Button knownButton;
	/**
	 * Intent extra key and its two values; only fromSettings is compared here, so any other or
	 * missing value gets the locked navigation of setupBackNavigation and onBackPressed.
	 */
	public static String fromFlag = "from_flag";
	public static String fromSettings = "from_settings";
	public static String fromIndex = "from_index";
	/**
	 * Suffix of the preference key userCode + isShowGuide that saveNoticeToggle writes.
	 */
	public static String isShowGuide = "is_show_guide";
	String userCode;	
	/**
	 * Task statuses read by refreshGuideStatus; a value other than "0" or "1", null included,
	 * leaves that row as it was.
	 */
	String bindStatus, tradeStatus, urgentStatus, withdrawStatus;
	
	/**
	 * Done disables the row so it takes no more clicks, shows the check image and hides the
	 * pending text; pending does the reverse. INVISIBLE keeps each view's space, so the row layout
	 * does not shift. Any other status changes nothing.
	 */
	private void setStatusViews(RelativeLayout layout,ImageView imgView, TextView tView,String status){
		if (COMPLETED.equals(status)) {	//1:已完成
			layout.setEnabled(false);
			imgView.setVisibility(View.VISIBLE);
			tView.setVisibility(View.INVISIBLE);
		} else if (UNCOMPLETE.equals(status)) {
			layout.setEnabled(true);
			imgView.setVisibility(View.INVISIBLE);
			tView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks for a cached device response under device_response + userCode. If there is none, or it
	 * lists no mpos or 小精灵 device, is_retry true sends a device status request, and false shows a
	 * toast and opens DeviceBindActivity. Otherwise the cached string goes to switchConsumeDevice.
	 */
	void connectDevice(boolean is_retry) {
		String str = PrefsUtils.getStringPref(getActivityContext(), getActivityContext()
				.getResources().getString(R.string.device_response)
				+ userCode, "");
		boolean is_bind = hasDeviceRecord();
		if ("".equals(str) || !is_bind) {
			if (is_retry) {
				sendBindRequest();
			} else {
				Toast.makeText(getActivityContext(), "请设置交易设备", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getActivityContext(), DeviceBindActivity.class));
			}
		} else {
			switchConsumeDevice(str);
		}
	}

	private void showBindStatus(String status) {
		bindRpText.setText(bindText);
		setStatusViews(bindDeviceLayout,completeBindImage,uncompleteBindText,status);
	}

	private void showTradeStatus(String status) {
		tradeRpText.setText(tradeText);		
		setStatusViews(tradeTaskLayout,completeTradeImage,uncompleteTradeText,status);	
	}

	private void showUrgentStatus(String status) {
		urgentRpText.setText(urgentText);		
		setStatusViews(urgentTaskLayout,completeUrgentImage,uncompleteUrgentText,status);	
	}

	private void showWithdrawStatus(String status) {
		withdrawRpText.setText(withdrawText);		
		setStatusViews(withdrawTaskLayout,completeWithdrawImage,uncompleteWithdrawText,status);		
	}
	
	/**
	 * Sets the application's current terminal type from the default device. mpos opens
	 * MposConnectActivity. 小精灵 opens the swipe card screen when reqType is 602 and amount input
	 * for anything else, such as 601 from startTradeTask. An empty type only shows a toast.
	 */
	private void switchConsumeDevice(String str) {
		CommonUtils.logWithTag("haha", "switchConsumeDevice str=" + str);
		deviceDefaultType = checkDefaultDevice(str);
		QDPayPluginApp globalVariable = (QDPayPluginApp) getActivityContext()
				.getApplication();
		CommonUtils.logWithTag("haha", "deviceDefaultType=" + deviceDefaultType);
		if ("mpos".equals(deviceDefaultType)) {
			globalVariable.setCurrentTerminalType(Constants.mposName);
			openMposConnect(str);
		} else if ("小精灵".equals(deviceDefaultType)) {
			globalVariable.setCurrentTerminalType(Constants.smallSpiritName);
			if (reqType == 602) {
				openSwipeCard();
			} else {
				openInputAmount();
			}
		} else {
			Toast.makeText(getActivityContext(), "没有可支付设备", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A saved default under bind_deivce_default + userCode wins: "mpos,X" splits into two parts
	 * and yields "mpos", while a value with no comma gives one part and yields "". With no saved
	 * default, the first mpos entry of the cached response is saved as "mpos,<value2>" before the
	 * 小精灵 list is checked, so mpos takes priority, and later calls reuse the saved pair. If both
	 * lists are empty, it returns "" and saves nothing.
	 */
	private String checkDefaultDevice(String str) {
		String terminalType = "";
		String strs = PrefsUtils.getStringPref(getActivityContext(), getString(R.string.bind_deivce_default)
						+ userCode, "");
		CommonUtils.logWithTag("haha", "checkDefaultDevice strs=" + strs);
		if ("".equals(strs)) {
			ArrayList<ResponseInfo> arrayList = new ArrayList<ResponseInfo>();
			CommonUtils.logMessage("str:" + str);
			arrayList = CommonUtils.getMposBindList(str);
			ArrayList<String> xjldeviceList = new ArrayList<String>();
			xjldeviceList = CommonUtils.getXiaoJingLingBindList(str);

			if (arrayList.size() > 0) {
				ResponseInfo responseInfo = arrayList.get(0);
				PrefsUtils.putStringPref(getActivityContext(), getString(R.string.bind_deivce_default)
						+ userCode, "mpos," + responseInfo.getValue2());				
				terminalType = "mpos";
			} else if (xjldeviceList.size() > 0) {
				PrefsUtils.putStringPref(getActivityContext(), getString(R.string.bind_deivce_default)
						+ userCode, "小精灵," + xjldeviceList.get(0));
				terminalType = "小精灵";
			}
		} else {
			String[] strArray = strs.split(",");
			if (strArray.length > 1) {
				terminalType = strArray[0];
			}
		}
		return terminalType;
	}

	/**
	 * Reveals the layout hidden in initViews and redraws all four rows from the status and text
	 * fields, so those must be set first; it touches views, so it must run on the UI thread.
	 */
	final void refreshGuideStatus(){
		mainLayout.setVisibility(View.VISIBLE);
		showBindStatus(bindStatus);
		showTradeStatus(tradeStatus);
		showUrgentStatus(urgentStatus);
		showWithdrawStatus(withdrawStatus);
	}

	private void bindClickListeners() {
		bindDeviceLayout.setOnClickListener(this);
		tradeTaskLayout.setOnClickListener(this);
		urgentTaskLayout.setOnClickListener(this);
		withdrawTaskLayout.setOnClickListener(this);
		noticeButtonLayout.setOnClickListener(this);
		knownButton.setOnClickListener(this); 
	}
	 
	/**
	 * Shows the up arrow with no icon; setupBackNavigation may turn the arrow off again, so it has
	 * to run after this.
	 */
	private void setupActionBar() {
		android.support.v7.app.ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setIcon((Drawable) null);
		ab.setTitle(R.string.userinfo_newer_guide);
		Resources resource = getResources();
		Drawable background_index = resource.getDrawable(R.drawable.ationbar_bg);
		ab.setBackgroundDrawable(background_index);
	}
	 
	/**
	 * When opened from settings, the notice toggle row is hidden and up stays enabled. From
	 * anywhere else, up is disabled and onBackPressed ignores back, so btn_known is the way out.
	 */
	private void setupBackNavigation() {
		String fromWhere = getIntent().getStringExtra(fromFlag);
		if(fromSettings.equals(fromWhere)){
			noticeButtonLayout.setVisibility(View.INVISIBLE);
		}else{
			android.support.v7.app.ActionBar ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(false);
			ab.setHomeButtonEnabled(false);
		}
	}
	
	@Override
	public void loadData() {
	}
	
	/**
	 * Flips the toggle when the surrounding notice row is tapped; nothing is stored until
	 * btn_known is pressed.
	 */
	public void toggleGuideCheckbox(){
		if(guideToggle.isChecked()){
			guideToggle.setChecked(false);
		}else{
			guideToggle.setChecked(true);
		}
	}
	
	/**
	 * The toggle starts checked in initViews, so true is stored unless the user flipped it.
	 */
	private void saveNoticeToggle() {
		boolean isChecked = guideToggle.isChecked();
		PrefsUtils.putBooleanPref(this, userCode + isShowGuide, isChecked);
	}
	
	public void openSwipeCard() {
		android.content.Intent intent = new android.content.Intent();
		intent.setClass(getActivityContext(), SwipeCardActivity.class);
		intent.putExtra("reqType", 602);
		startActivity(intent);
	}

	public void openInputAmount() {
		Intent intent;
		intent = new Intent(getActivityContext(), InpuntAmountActivity.class);
		intent.putExtra("reqType", 601);
		getActivityContext().startActivity(intent);
	}

	private void openDeviceBindAdd() {
		android.content.Intent intent = new android.content.Intent();
		intent.setClass(SettingNewerGuide.this, DeviceBindAddActivity.class);
		startActivity(intent);
	}

	/**
	 * Passing true lets connectDevice fetch the device status from the server when the cache holds
	 * no usable device, instead of sending the user to the bind screen.
	 */
	private void startTradeTask() {
		reqType = 601;
		connectDevice(true);
	}
	
	private void openWithdraw() {
		android.content.Intent intent = new android.content.Intent();
		intent.setClass(getActivityContext(), WithdrawActivity.class);// 提现
		startActivity(intent);
	}

	private void openWebGuide() {
		android.content.Intent intent = new android.content.Intent(getActivityContext(),QDWebViewActivity.class);
		intent.putExtra("webtype", 33);
		startActivity(intent);
	}

	/**
	 * Requests the guide data with a 30000 ms (30 s) timeout, using a VolleyNetwork instance keyed
	 * by this activity's class name and held in a local variable rather than the httpRequester
	 * field.
	 */
	private void sendGuideRequest() {
		String strReq = ParamBuilder.getNewbieGuideParam(userCode);
	 
		VolleyNetwork httpRequester = VolleyNetwork.getInstance(getActivityContext(),getActivityContext().getClass().getName());
		CommonUtils.logMessage("req：" + strReq);
		String url = Constants.apiUrl;
		httpRequester.setBaseUrl(url);
		httpRequester.setTimeoutMs(30000);
		httpRequester.sendRequest(strReq, new NewerGuideListListener(this),
				new NewerGuideErrorListener(this));			
	}
		 
	/**
	 * True only when the cached device response holds at least one mpos or 小精灵 entry; an empty
	 * cache gives false without being parsed.
	 */
	private boolean hasDeviceRecord() {
		boolean isDriverBind = false;
		String str2 = PrefsUtils.getStringPref(getActivityContext(), getActivityContext()
				.getResources().getString(R.string.device_response)
				+ userCode, "");
		if (!"".equals(str2)) {
			ArrayList<ResponseInfo> arrayList = new ArrayList<ResponseInfo>();
			arrayList = CommonUtils.getMposBindList(str2);
	
			ArrayList<String> mXiaoJingLingList = new ArrayList<String>();
			mXiaoJingLingList = CommonUtils.getXiaoJingLingBindList(str2);
			if (arrayList.size() > 0 || mXiaoJingLingList.size() > 0) {
				isDriverBind = true;
			}
		}
		return isDriverBind;
	}	

	/**
	 * Shows a cancellable progress dialog before sending, so its cancel listener, which also gets
	 * this activity, can act while the request is pending; this request uses the httpRequester
	 * field.
	 */
	private void sendBindRequest() {

		httpRequester = VolleyNetwork.getInstance(getActivityContext(),getClass().getName());
		DialogUtils.showProgressWithCancel(getActivityContext(), "加载中", true, false,new NewerGuideCancelListener(this));
		String strReq = ParamBuilder.getDeviceStatusParam(getActivityContext(),userCode, userTicket,"1");		 
		CommonUtils.logMessage("req：" + strReq);
		String	url = Constants.apiUrl;
		httpRequester.setBaseUrl(url);
		httpRequester.setTimeoutMs(30000);
		httpRequester.sendRequest(strReq, new NewerGuideTerminalListener(this),new NewerGuideTerminalErrorListener(this));
	}

	/**
	 * With reqType 601, MposConnectActivity receives the prepared JSON (addInfo plus an empty
	 * serviceType) as requestStr; any other reqType gets "{}".
	 */
	public void openMposConnect(String str) {
		JSONObject json = new JSONObject();
		try {
			json.put("addInfo","{data phoneorder=(111111111) ordertype=(server_order_pay)/}");
			json.put("serviceType", "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Intent intent = new Intent();
		intent = new Intent(getActivityContext(), MposConnectActivity.class);
		if (reqType == 601) {
			intent.putExtra("requestStr", json.toString());
		} else {
			intent.putExtra("requestStr", new JSONObject().toString());
		}
		intent.putExtra("reqType", reqType);
		getActivityContext().startActivity(intent);
	} 
	
	/**
	 * findViewById only finds these views once setContentView has run; userCode is loaded here, so
	 * every preference key built from it depends on this method having run.
	 */
	@Override
	public void initViews() {
		setupActionBar();
		 
		bindDeviceLayout = (RelativeLayout)findViewById(R.id.rl_bind_device);
		tradeTaskLayout = (RelativeLayout)findViewById(R.id.rl_trade_task);
		urgentTaskLayout = (RelativeLayout)findViewById(R.id.rl_urgent_task);
		withdrawTaskLayout = (RelativeLayout)findViewById(R.id.rl_withdraw_task);
		
		uncompleteBindText = (TextView)findViewById(R.id.tv_uncomplete_bind);
		uncompleteTradeText = (TextView)findViewById(R.id.tv_uncomplete_trade);
		uncompleteUrgentText = (TextView)findViewById(R.id.tv_uncomplete_urgent);
		uncompleteWithdrawText = (TextView)findViewById(R.id.tv_uncomplete_withdraw);
		bindRpText = (TextView) findViewById(R.id.tv_bind_rp1);
		tradeRpText = (TextView) findViewById(R.id.tv_trade_task_rp);
		urgentRpText = (TextView) findViewById(R.id.tv_urgent_task_rp);
		withdrawRpText = (TextView) findViewById(R.id.tv_withdraw_task_rp);
				
		completeBindImage = (ImageView)findViewById(R.id.iv_complete_bind);
		completeTradeImage = (ImageView)findViewById(R.id.iv_complete_trade);
		completeUrgentImage = (ImageView)findViewById(R.id.iv_complete_urgent);
		completeWithdrawImage= (ImageView)findViewById(R.id.iv_complete_withdraw);
		mainLayout = (LinearLayout)findViewById(R.id.ll_main);
		// Kept hidden until refreshGuideStatus shows it, so rows are not seen in their default
		// state before data arrives.
		mainLayout.setVisibility(View.INVISIBLE);
		noticeButtonLayout = (LinearLayout)findViewById(R.id.ll_guide_notice_button);
		guideToggle = (ToggleButton)findViewById(R.id.news_guide_toggleButton);
		guideToggle.setChecked(true);
		knownButton = (Button)findViewById(R.id.btn_known);		
		userCode = PrefsUtils.getStringPref(getActivityContext(), getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(getActivityContext(), getString(R.string.user_ticket), "");
		// Listeners and navigation setup come after every view is found, because both use those
		// fields.
		bindClickListeners();
		setupBackNavigation();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newer_guide);
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from a task screen reloads the statuses.
		sendGuideRequest();
	}
	
	@Override
	public void onBackPressed() {
		String fromWhere = getIntent().getStringExtra(fromFlag);
		if(fromSettings.equals(fromWhere)){
			super.onBackPressed();
		}
	}
	 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_bind_device:
			openDeviceBindAdd();
			break;
		case R.id.rl_trade_task:
			startTradeTask();
			break;
		case R.id.rl_urgent_task:
			openWebGuide();
			break;
		case R.id.rl_withdraw_task:
			openWithdraw();
			break;	
		case R.id.ll_guide_notice_button:
			toggleGuideCheckbox();
			break;	
		case R.id.btn_known:
			// The choice is saved before finish so it is kept.
			saveNoticeToggle();
			finish();
			break;		
		}		
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) { 
		case android.R.id.home: // 返回按钮对应的option item id
			this.finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Analytics session pause, paired with onResume below.
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

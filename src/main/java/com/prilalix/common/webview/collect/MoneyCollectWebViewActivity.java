/*
 * Loads a remote fund-collection page using the saved agent code and user ticket, and counts how
 * many times it has been opened. Two JavaScript bridges link the page to the app: gopay stores an
 * order and amount, then starts a card-swipe activity chosen by the bound device type; goBack
 * finishes the activity. The swipe result comes back to onActivityResult with request code 1.
 * There, a successful payment steps the WebView back in history, a failure shows a toast, and a
 * "change" extra restarts the swipe with another device.
 */
package com.prilalix.common.webview.collect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.misplus.MISPlusConAndSwipeActivity;
import com.prilalix.index.mispro.MISProSwipeCardActivity;
import com.prilalix.index.mpos.MposConnectActivity;
import com.prilalix.index.swipe.SwipeCardActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资金归集
 */
@SuppressLint("SetJavaScriptEnabled")
public class MoneyCollectWebViewActivity extends Activity implements
		View.OnClickListener {

	private WebView webView;

	private String userCode;
	private String userTicket;
	/**
	 * addInfo and payMoney are set by PayJsInterface.index before startSwipeActivity puts them in
	 * the request. A device-switch restart reuses the last values.
	 */
	private String addInfo;
	private String payMoney;
	
	/**
	 * Reset to 0 in onCreate and incremented by CollectPageClient on each page start.
	 */
	int pageLoadCount;

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_nanjing);
		userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(this, getString(R.string.user_ticket), "");

		webView = (WebView) findViewById(R.id.wv_view_nanjing);
		pageLoadCount = 0;
		ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressbar_webview_nanjing);
		progressbar.setVisibility(View.GONE);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0)); // WebView 背景透明
		// The second argument is the JavaScript object name, so the page calls gopay.index(order,
		// money) and goBack.back().
		webView.addJavascriptInterface(new PayJsInterface(), "gopay");
		webView.addJavascriptInterface(new BackJsInterface(), "goBack");
		webView.setWebViewClient(new CollectPageClient(this, progressbar));
		webView.setWebChromeClient(new CollectChromeClient(this));

		String url = "https://www.capital.example/CapitalController/index?agentNo="
				+ userCode + "&channel=dcs&userTicket=" + userTicket + "&platform=android";
		// the url carries the user ticket, so it is not logged
		CommonUtils.logMessage("agentNo = " + userCode);
		webView.loadUrl(url);

		// Adds one per open but saves only counts below 10: a stored 8 becomes 9, while a stored 9
		// stays 9.
		int showNum = PrefsUtils.getIntPref(this,
				getString(R.string.qsq_show_count), 0);
		showNum += 1;
		if (showNum < 10) {
			PrefsUtils.putIntPref(this,
					getString(R.string.qsq_show_count), showNum);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CommonUtils.logMessage("onActivityResult requestCode = "
				+ requestCode);
		CommonUtils.logMessage("onActivityResult resultCode = "
				+ resultCode);
		// Request code 1 matches the startActivityForResult call in startSwipeActivity; 610 is
		// sent only as the reqType extra.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String response = data.getStringExtra("response");
			CommonUtils.logMessage("onActivityResult response = "
					+ response);

			// An empty or missing "change" means a payment result follows; any other value asks to
			// switch devices.
			String change = data.getStringExtra("change");
			if (change == null || "".equals(change)) {
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject responseJson = new JSONObject(response);

						// Two reply formats are accepted: 结果/订单状态/结果描述 and rescode/resmsg. In the
						// first, success needs both 结果 and 订单状态 to be "1"; for example, 结果 "1"
						// with 订单状态 "0" shows the 结果描述 text. JSON with neither 结果 nor rescode does
						// nothing.
						if (responseJson.has("结果")) {

							if ("1".equals(responseJson.getString("结果"))) {
								// 成功
								String dingdanzhongtai = responseJson
										.getString("订单状态");
								CommonUtils.logMessage("订单状态 orderState = "
										+ dingdanzhongtai);
								if ("1".equals(dingdanzhongtai)) {
									goBackWebView();
								} else {
									showToast(responseJson.getString("结果描述"));
								}
							} else {
								// 处理失败
								showToast("发生未知错误");
							}
						} else {
							if (responseJson.has("rescode")) {
								if ("1".equals(responseJson
										.getString("rescode"))) {
									// 成功

									goBackWebView();
								} else {
									// 处理失败

									showToast(responseJson.getString("resmsg"));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("发生未知错误");
					}
				} else {
					showToast("发生未知错误");
				}
			} else { // 切换设备
				// Only "mpos" picks the mpos flow. Any other value uses Constants.smallSpiritName,
				// which opens SwipeCardActivity.
				if ("mpos".equals(change)) {
					CommonUtils.logMessage("切换设备 mpos");
					startSwipeActivity("mpos");
				} else {
					startSwipeActivity(Constants.smallSpiritName);
				}
			}
		}
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Does nothing when there is no history, so the user stays on the current page.
	 */
	private void goBackWebView() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
	}

	public class PayJsInterface {
		@JavascriptInterface
		public void index(String phoneOrder, String money) {
			if (!VolleyNetwork.isNetworkConnected(MoneyCollectWebViewActivity.this)) {
				showToast("当前网络不可用");
				return;
			}
			// For example, phoneOrder "A1" gives "{data phoneorder=(A1) ordertype=(zijinguiji)
			// /}".
			MoneyCollectWebViewActivity.this.addInfo = "{data phoneorder=("
					+ phoneOrder + ") ordertype=(zijinguiji) /}";
			MoneyCollectWebViewActivity.this.payMoney = money;
			selectSwipeDevice();
		}
	}

	// 刷卡
	private void selectSwipeDevice() {
		String userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code), "");
		String type = "";
		// 小卡 大卡 mpos
		String bindedDevices = PrefsUtils.getStringPref(this, getString(R.string.bind_deivce_default)+ userCode, "");
		if (!"".equals(bindedDevices)) {
			String[] deviceInfo = bindedDevices.split(",");
			// An entry with no comma leaves type "", which falls to smallSpiritName. For example,
			// "mpos,123" gives type "mpos".
			if (deviceInfo.length > 1) {
				type = deviceInfo[0];
			}

			if ("mpos".equalsIgnoreCase(type)) {
				startSwipeActivity("mpos");
			} else {
				if (Constants.cardReaderProName
						.equalsIgnoreCase(type)) {
					startSwipeActivity(Constants.cardReaderProName);
				} else if (Constants.cardReaderPlusName
						.equalsIgnoreCase(type)) {
					startSwipeActivity(Constants.cardReaderPlusName);
				} else {

					startSwipeActivity(Constants.smallSpiritName);
				}

			}
		} else { // 未绑定设备
			// With no bound device, nothing is launched and the stored order waits for the next
			// call.
			CommonUtils.logMessage("___________");
		}

	}

	/**
	 * Builds the swipe request from the stored order fields and starts SwipeCardActivity by
	 * default. It switches to the Pro, Plus or mpos activity when type matches, ignoring case.
	 */
	private void startSwipeActivity(String type) {
		try {
			JSONObject objectRequest = new JSONObject();
			objectRequest.put("addInfo", MoneyCollectWebViewActivity.this.addInfo);
			objectRequest.put("payMoney", MoneyCollectWebViewActivity.this.payMoney);
			objectRequest.put("serviceType", "资金归集");

			int requestCode = 610;
			CommonUtils.logMessage("reqType:" + requestCode);
			Intent intent = new Intent(this, SwipeCardActivity.class);
			if(Constants.cardReaderProName
					.equalsIgnoreCase(type)) {
				intent = new Intent(this, MISProSwipeCardActivity.class);
			} else if(Constants.cardReaderPlusName
					.equalsIgnoreCase(type)) {
				intent = new Intent(this, MISPlusConAndSwipeActivity.class);
			} else if("mpos".equalsIgnoreCase(type)) {
				intent = new Intent(this, MposConnectActivity.class);
			}

			intent.putExtra("requestStr", objectRequest.toString());
			intent.putExtra("reqType", requestCode);
			// Request code 1 is the value onActivityResult checks before reading the result.
			startActivityForResult(intent, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public class BackJsInterface {
		@JavascriptInterface
		public void back() {

			// Closes the activity whatever the web history holds, unlike the back button.
			MoneyCollectWebViewActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// webView is assigned unconditionally in onCreate, so this path has no null check.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onBackPressed();
			}

			break;
		default:

			break;
		}

		return super.onOptionsItemSelected(item);
	}
}

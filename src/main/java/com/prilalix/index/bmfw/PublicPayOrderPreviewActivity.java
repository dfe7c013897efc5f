/*
 * Shows one utility bill chosen from a bill list passed in the intent, lets the user confirm it
 * (and type an amount when the bill allows it), then creates an order on the server and hands
 * payment to a card-reader screen. loadData fills orderJson, orderIndex and the user fields, which
 * showOrderDetails, validateAmount and submitOrder all read. A click runs validateAmount and then
 * submitOrder, whose reply goes to PreviewResponseListener. That listener calls continuePay or
 * cancelPay. continuePay stores requestJson and starts a reader activity, and onActivityResult
 * either relaunches a reader with the same requestJson or returns the payment result to the
 * caller.
 */
package com.prilalix.index.bmfw;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.mpos.MposConnectActivity;
import com.prilalix.index.swipe.SwipeCardActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicPayOrderPreviewActivity extends BaseActivity implements View.OnClickListener {

	private String merchantCode = "";
	private String userTicket = "";
	private String userName = "";
	private int payType;	// 支付类型
	/**
	 * The whole bill-query reply from the intent; the bill shown is the entry at orderIndex in its
	 * bill list.
	 */
	private JSONObject orderJson;
	private int orderIndex;
	private boolean inputEnabled;
	/**
	 * Package-private because PreviewResponseListener writes it. validateAmount sets it first, and
	 * the server's actual amount replaces it before continuePay reads it.
	 */
	String payAmount;
	/**
	 * Kept after continuePay so that onActivityResult can relaunch a reader with the same payload
	 * when the user switches devices.
	 */
	private String requestJson = "";
	String resultDesc;
	/**
	 * Set by PreviewResponseListener from the server reply before continuePay builds the attach
	 * string from it.
	 */
	String orderNo;
	
	// 设置缴费通知布局元素属性
			private LinearLayout initLayout(String titles, String content, boolean cl) {
				// Each detail row is a vertical block made of a horizontal title and content pair
				// at text size 24, followed by an empty ImageView. When cl is true the content is
				// drawn in red, which is used for the fee type and the amounts.
				LinearLayout layout = new LinearLayout(this);
				LinearLayout.LayoutParams restriction = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setLayoutParams(restriction);
				LinearLayout layout2 = new LinearLayout(this);
				layout2.setOrientation(LinearLayout.HORIZONTAL);
				layout2.setLayoutParams(restriction);

				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// 标题
				TextView title = new TextView(this);
				title.setText(titles);
				title.setTextSize(24);
				title.setTextColor(Color.BLACK);
				layout2.addView(title, llp);
				// 内容
				TextView newcon = new TextView(this);
				newcon.setText(content);
				newcon.setTextSize(24);
				if (cl) {
					newcon.setTextColor(Color.RED);
				} else {
					newcon.setTextColor(Color.BLACK);
				}

				layout2.addView(newcon, llp);

				ImageView image = new ImageView(this);
				layout.addView(layout2, restriction);
				layout.addView(image, restriction);
				return layout;
			}
	
	/** 返回支付结果并关闭界面 */
	private void finishWithResult(JSONObject json) {
		
		// A failure to add pay_type is only logged, and the result is still returned without it.
		try {
			json.put("pay_type", payType);	// 添加支付类型
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Intent data = new Intent();
		data.putExtra("result_json_str", json.toString());
		// The caller receives the result JSON under "result_json_str" with result code 88.
		// cancelPay uses 100 instead.
		setResult(88, data);
		finish();
	}
	
	/** 获取缴费类型 */
	private String getPayTypeName(int type) {
		
		String orderType = null;
		
		// Types 1, 2 and 3 map to a name; any other type returns null, and buildOrderAttach then
		// writes the text "null".
		switch (type) {
			case 1:
				orderType = "water";
				break;
				
			case 2:
				orderType = "electricity";
				break;
				
			case 3:
				orderType = "gas";
				break;
		}
		return orderType;
	}
	
	/** 调用刷卡界面 */
	private void startSwipeCard(String requestJson) {
			
			CommonUtils.logMessage("调用参数：" + requestJson);
			
			Intent intent = new Intent(PublicPayOrderPreviewActivity.this, SwipeCardActivity.class);
			intent.putExtra("requestStr", requestJson);
			intent.putExtra("reqType", 610);
			
			// Both reader screens are started with request code 0 and reqType 610, and their
			// outcome arrives in onActivityResult.
			startActivityForResult(intent, 0);
		}
		
	/** 调用新刷卡界面 */
 private void startMposConnect(String requestJson) {
	 Intent intent = new Intent(PublicPayOrderPreviewActivity.this, MposConnectActivity.class);
	 intent.putExtra("requestStr", requestJson);
	 intent.putExtra("reqType", 610);
	 startActivityForResult(intent, 0);
	}
	
	/** 缴费用附加信息 */
	private String buildOrderAttach(String orderNo) {
		
		// Example: with orderNo "A1" and payType 2, the result is "{data phoneorder=(A1)
		// ordertype=(electricity) /}".
		StringBuilder bulider = new StringBuilder();
		bulider.append("{data ");
		bulider.append("phoneorder").append("=").append("(").append(orderNo).append(")");
		bulider.append(" ");
		bulider.append("ordertype").append("=").append("(").append(getPayTypeName(payType)).append(")");
		bulider.append(" ");
		bulider.append("/}");
		return bulider.toString();
	}
		
	/**  订单详情*/
	private void showOrderDetails() {
		
		try {
			// 是否允许用户输入金额
			inputEnabled = orderJson.getString("是否允许用户输入金额").equals("是");
			
			if (inputEnabled) {
				//显示输入金额布局
				findViewById(R.id.inputPanel).setVisibility(View.VISIBLE);
			}
			
				// A JSONException anywhere below stops adding rows, so rows added before the
				// failing key stay on screen.
				JSONArray ordersArray = orderJson.getJSONArray("缴费账单列表");
				// 缴费账单
				LinearLayout despayPanel = (LinearLayout) findViewById(R.id.despayPanel);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// 缴费单编号
				LinearLayout head = initLayout("缴费单编号:", getIntent()
						.getStringExtra("inputNumber"), false);
				despayPanel.addView(head, params);

				// 缴费类型
				LinearLayout paytype = initLayout("缴费类型:",
						CommonUtils.getFeeName(payType), true);
				despayPanel.addView(paytype, params);

				// 缴费地区
				LinearLayout areacode = initLayout("缴费地区:", getIntent()
						.getStringExtra("cityName"), false);
				despayPanel.addView(areacode, params);

				// 收费单位
				LinearLayout unitid = initLayout("收费单位:", getIntent()
						.getStringExtra("companyName"), false);
				despayPanel.addView(unitid, params);
				
				// The customer-name row is added only when the key exists and is not empty. The
				// date rows are added only when their trimmed values are not blank.
				if (ordersArray.getJSONObject(orderIndex).has("customername")
						&& !ordersArray.getJSONObject(orderIndex).getString("customername").equals("")) {
					LinearLayout customername = initLayout("用户姓名:",
							ordersArray.getJSONObject(orderIndex).getString(
									"customername"), false);
					despayPanel.addView(customername, params);
				}
				if (ordersArray.getJSONObject(orderIndex).has("begindate")) {
					String betime = ordersArray.getJSONObject(orderIndex)
							.getString("begindate").trim();
					if (betime.length() > 0) {
						LinearLayout begindate = initLayout("收款缴费起始日期:",
								betime, false);
						despayPanel.addView(begindate, params);
					}
				}
				if (ordersArray.getJSONObject(orderIndex).has("enddate")) {
					String endtime = ordersArray.getJSONObject(orderIndex)
							.getString("enddate").trim();
					if (endtime.length() > 0) {
						LinearLayout enddate = initLayout("收款缴费截止日期:",
								endtime, false);
						despayPanel.addView(enddate, params);
					}
				}
				// 欠费金额
				LinearLayout payamounts = initLayout("欠费金额:", ordersArray
						.getJSONObject(orderIndex).getString("payamount")
						+ "元", true);
				despayPanel.addView(payamounts, params);

				// 付款总额
				LinearLayout payamountor = initLayout("付款总额:", ordersArray
						.getJSONObject(orderIndex).getString("payamount")
						+ "元", true);
				despayPanel.addView(payamountor, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	/**  解析金额，无法解析时返回0*/
	private float parseAmount(String amount) {
		try {
			// Any text that cannot be parsed returns 0, so validateAmount rejects "abc" in the
			// same way it rejects "0".
			return Float.parseFloat(amount);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
		
	/**  验证金额*/
	private boolean validateAmount() {
		
		boolean result = false;
		
		if (inputEnabled) {
			// 输入金额
			EditText payAmountEdit = (EditText) findViewById(R.id.editAmount);
			payAmount = payAmountEdit.getText().toString().trim();
			
			// Examples: "" asks for an amount, "0" or "-3" is rejected as invalid, and "12.5"
			// passes and stays in payAmount for submitOrder.
			if (payAmount.length() <= 0) {
				showMessage("请输入您需要的缴费金额");
				
			} else if (parseAmount(payAmount) <= 0) {
				showMessage("请输入有效金额");
				
			} else {
				result = true;
			}
		} else {
			try {
				// Without input, the amount comes from the selected bill and the check always
				// passes.
				payAmount = orderJson.getJSONArray("缴费账单列表").getJSONObject(orderIndex).getString("payamount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result = true;
		}
		
		return result;
	}
		
	/**  提交订单*/
	private void submitOrder() {
		
			DialogUtils.showProgress(this, "加载中");
			
			JSONObject dataJson = new JSONObject();
			try {
				// The four fields set to "?" carry the same keys that PreviewResponseListener
				// reads back from the reply: result, description, order number and actual amount.
				dataJson.put("type", "水电燃气_生成订单");
				dataJson.put("schema", "personal");
				dataJson.put("@商户编号", merchantCode);
				dataJson.put("@商户访问凭证", userTicket);
				dataJson.put("@水电燃气标识", orderJson.getString("水电燃气标识返回"));
				dataJson.put("@支付标识", orderJson.getJSONArray("缴费账单列表").getJSONObject(orderIndex).getString("支付标识"));
				dataJson.put("@请求查询标识", orderJson.getString("请求查询标识"));
				// The typed amount is sent only when input is enabled; otherwise the bill's
				// payamount is sent.
				dataJson.put("@支付金额", inputEnabled? payAmount:orderJson.getJSONArray("缴费账单列表").getJSONObject(orderIndex).getString("payamount"));
				dataJson.put("@结果", "?");
				dataJson.put("@结果描述", "?");
				dataJson.put("@订单号", "?");
				dataJson.put("@实际支付金额", "?");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			VolleyNetwork network = VolleyNetwork.getInstance(this, this.getClass().getName());
			
			// 不记录访问凭证
			CommonUtils.logMessage("req：" + dataJson.optString("type"));

			network.setBaseUrl(Constants.apiUrl);
			network.setTimeoutMs(1000 * 30);
			// The progress dialog shown above is closed by whichever listener runs.
			network.sendRequest(dataJson.toString(), new PreviewResponseListener(this), new PreviewErrorListener(this));
	}
		
		/** 确定 继续支付*/
		final void continuePay() {
			
			// 费用类型
			String serviceType = CommonUtils.getFeeName(payType);
			
			// 缴费用附加信息
			String addInfo = buildOrderAttach(orderNo);
			
			// 拼接json字符串
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("addInfo", addInfo);
				jsonObject.put("payMoney", payAmount);
				jsonObject.put("serviceType", serviceType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			requestJson = jsonObject.toString();
			
			// 判断用户是否绑定设备
			String userCode = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_code), "");
			// The bound-device entry is stored under the bind key with the user code appended. An
			// empty value means no device is bound, and no reader is started.
			String devId = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.bind_deivce_default) + userCode, "");
			
			if (!"".equals(devId)) {
				// 判断设备类型
				String[] devTypes = devId.split(",");
				String type = "";
				if(devTypes.length>1){
					type = devTypes[0];
				}
				
				if ("mpos".equals(type)) {
					// mpos设备 
					startMposConnect(requestJson);
				} else {
					// 传统刷卡
					startSwipeCard(requestJson);
				}
			} else {
				CommonUtils.logMessage("___________");
			}
		}
		
		/** 取消*/
		final void cancelPay() {
			// This returns result code 100 without data, which is distinct from the 88 used for a
			// successful payment.
			setResult(100);
			finish();
		}

	@Override
	public void initToolbar() {

		// payType is read here and again in loadData, with 1 (water) as the default.
		payType = getIntent().getIntExtra("pay_type", 1);

		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle("订单详情");
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
		
		// 确定按钮
		Button commitBtn = (Button) findViewById(R.id.btnSubmit);
		commitBtn.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		
		merchantCode = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_code), "");
		userTicket = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_ticket), "");
		userName = PrefsUtils.getStringPref(getContext(), getContext().getString(R.string.user_name), "");
		payType = getIntent().getIntExtra("pay_type", 1);
		try {
			// If the extra cannot be parsed, orderJson stays null, and showOrderDetails and
			// submitOrder then fail on it.
			orderJson = new JSONObject(getIntent().getStringExtra("allOrther"));			
			orderIndex = getIntent().getIntExtra("orderIndex", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}	// 账单
			
		showOrderDetails();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false;
		
		switch (item.getItemId()) {
			// 返回
			case android.R.id.home:
				finish();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.xqd_activity_public_pay_order_preview);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
		// -1 is Activity.RESULT_OK; any other result code is ignored.
		if (resultCode == -1) {
			try {
				String result = data.getExtras().getString("response");
				
				String change = data.getStringExtra("change");
				CommonUtils.logMessage("中间件返回 change:"+change);
				// A non-empty "change" extra means the user asked to switch readers. "mpos"
				// reopens the mpos screen and any other value opens the swipe screen, both with
				// the saved requestJson.
				if (change!= null && !"".equals(change)) {
					if ("mpos".equals(change)) {
						CommonUtils.logMessage("切换设备 mpos");
						startMposConnect(requestJson);
					}else{
						startSwipeCard(requestJson);
					}
				} else {
					JSONObject resultJson = new JSONObject(result);
					int resultCode0 = resultJson.getInt("rescode");
					
					// Only rescode 1 returns the result and closes the screen; any other code
					// leaves this screen open so the user can retry.
					switch (resultCode0) {
						case 1:
							// 成功
							finishWithResult(resultJson);
							break;
							
						default:
							break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		// Nothing is sent when validation fails, because validateAmount has already shown the
		// reason.
		if (validateAmount()) {
			submitOrder();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Page pause and resume are forwarded to the analytics agent so that time on this screen
		// is tracked.
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

}

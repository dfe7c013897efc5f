/*
 * Takes payment, query, transfer and repayment requests from the web page, starts a native
 * card-reader screen and answers the page with its result. execute stores the action, the callback
 * and the parsed request in fields, then chooses a reader from the device bound to the current
 * user and calls startMposActivity or startSwipeActivity. Both launchers build the same reduced
 * request, add a RequestInfo bean for transfers and repayments, and start the screen with request
 * code 1. onActivityResult reads those stored fields to report the result, or to launch again when
 * the screen asks to change reader.
 */
package com.prilalix.plugin;

import android.content.Intent;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.misplus.MISPlusConAndSwipeActivity;
import com.prilalix.index.mispro.MISProSwipeCardActivity;
import com.prilalix.index.mpos.MposConnectActivity;
import com.prilalix.index.swipe.SwipeCardActivity;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.bean.RequestInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 接收H5页面请求，根据action跳转到对应activity的插件扩展
 */
public class PaymentPlugin extends CordovaPlugin{

	/**
	 * Overwritten by every execute call; sendError and onActivityResult answer through whichever
	 * callback was stored last.
	 */
	private CallbackContext callbackContext;
	/**
	 * Kept with action so onActivityResult can launch a screen again with the same request when
	 * the user changes reader.
	 */
	private JSONObject requestJson;
	private String action;


	
	//------------------------------------------ 扩展跳转 -----------------------------------
	private JSONObject buildResult(int code, String message) {
		// Gives the {_code, _message} error shape; a JSONException is swallowed, so the object may
		// be incomplete but is never null.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("_code", code);
			jsonObj.put("_message", message);
		} catch (JSONException ex) {
		}
		return jsonObj;
	}

	/***
	 * @des 跳转刷卡界面
	 * @param requestJObject
	 *            请求参数 json 对象
	 * @param type
	 *            请求类型
	 */
	private void startMposActivity(JSONObject requestJObject , String type) {
		CommonUtils.logMessage("调用参数：" + requestJObject.toString());
		// Set below from the action: transferv2 gives 607, repaymentv2 gives 608, and pay or query
		// give 610 with a null bean.
		int reqType = -1;
		try {
			// Any missing key, or an empty displayInfo array, throws here; the catch below logs it
			// and answers the callback with an error, so no activity starts.
			String payMoneyStr = requestJObject.getString("payMoney");
			String addInfo = requestJObject.getString("addInfo");
			JSONArray jsonArray = requestJObject.getJSONArray("displayInfo");
			JSONObject tempJson = jsonArray.getJSONObject(0);
			String tempServiceType = tempJson.getString("content");

			JSONObject jObject = new JSONObject();
			jObject.put("addInfo", addInfo);
			jObject.put("payMoney", payMoneyStr);
			jObject.put("serviceType", tempServiceType);

			RequestInfo requestInfo = null;
			if (type.equalsIgnoreCase("transferv2")) {
				reqType = 607;
				// buildTransferBean throws IllegalArgumentException, which this JSONException
				// catch does not handle; it reaches the caller's catch instead.
				requestInfo = buildTransferBean(requestJObject);
			} else if (type.equalsIgnoreCase("repaymentv2")) {
				reqType = 608;
				requestInfo = buildTransferBean(requestJObject);
			} else {
				reqType = 610;
			}

			CommonUtils.logMessage("reqType:" + reqType);

			// The reader in use, as the home screen sets it: the result screens read it.
			((QDPayPluginApp) cordova.getActivity().getApplication()).setCurrentTerminalType(Constants.mposName);
			Intent intent = new Intent(cordova.getActivity(), MposConnectActivity.class);
			intent.putExtra("requestStr", jObject.toString());
			intent.putExtra("reqType", reqType);
			intent.putExtra("bean", requestInfo);

			// Request code 1 is the only code onActivityResult treats as a reader result.
			cordova.startActivityForResult(this, intent, 1);
			
		} catch (JSONException e) {
			e.printStackTrace();
			sendError(buildResult(-1, "调用失败"));
		}
	}

	// 小靈通，刷卡器拔
	private void startSwipeActivity(JSONObject requestJObject, String type, String deviceType) {
		CommonUtils.logMessage("调用参数：" + requestJObject.toString());
		int reqType = -1;
		try {
			String payMoneyStr = requestJObject.getString("payMoney");
			String addInfo = requestJObject.getString("addInfo");
			JSONArray jsonArray = requestJObject.getJSONArray("displayInfo");
			JSONObject tempJson = jsonArray.getJSONObject(0);
			String tempServiceType = tempJson.getString("content");

			JSONObject jObject = new JSONObject();
			jObject.put("addInfo", addInfo);
			jObject.put("payMoney", payMoneyStr);
			jObject.put("serviceType", tempServiceType);

			RequestInfo requestInfo = null;
			if (type.equalsIgnoreCase("transferv2")) {
				requestInfo = buildTransferBean(requestJObject);
				reqType = 607;
			} else if (type.equalsIgnoreCase("repaymentv2")) {
				requestInfo = buildTransferBean(requestJObject);
				reqType = 608;
			} else {
				reqType = 610;
			}

			CommonUtils.logMessage("reqType:" + reqType);

			((QDPayPluginApp) cordova.getActivity().getApplication()).setCurrentTerminalType(deviceType);
			// The device type picks the screen; any type other than the pro or plus reader keeps
			// SwipeCardActivity.
			Intent intent = new Intent(cordova.getActivity(), SwipeCardActivity.class);

			if (Constants.cardReaderProName.equalsIgnoreCase(deviceType)) {
				intent = new Intent(cordova.getActivity(), MISProSwipeCardActivity.class);
			} else if (Constants.cardReaderPlusName.equalsIgnoreCase(deviceType)) {
				intent = new Intent(cordova.getActivity(), MISPlusConAndSwipeActivity.class);
			}

			intent.putExtra("requestStr", jObject.toString());

			intent.putExtra("reqType", reqType);
			intent.putExtra("bean", requestInfo);
			
			cordova.startActivityForResult(this, intent, 1);

		} catch (JSONException e) {
			e.printStackTrace();
			sendError(buildResult(-1, "调用失败"));
		}
	}

	/**
	 * @des -- 构建转账封装bean
	 * @param jsonObject
	 *            json参数
	 * @return 转账封装bean
	 */
	private RequestInfo buildTransferBean(JSONObject jsonObject) {
		// Fills the bean from the full request, not from the reduced requestStr, so transfers need
		// more keys than a pay request.
		RequestInfo requestInfo = new RequestInfo();
		try {
			
			// Every key except fee is required; the first missing one makes this method throw
			// instead of returning a partly filled bean.
			requestInfo.setPayeeName(jsonObject.getString("transferPayeeName"));
			requestInfo.setPayeeCardNo(jsonObject.getString("payeeCardno"));
			requestInfo.setTransferMoney(jsonObject.getString("transferMoney"));
			requestInfo.setPayerPhone(jsonObject.getString("payerPhone"));
			requestInfo.setPayerName(jsonObject.getString("payerName"));
			// fee is the only optional key; when it is absent it becomes an empty string rather
			// than null.
			if (jsonObject.has("fee")) {
				requestInfo.setFee(jsonObject.getString("fee"));
			} else {
				requestInfo.setFee("");
			}
			requestInfo.setPayMoney(jsonObject.getString("payMoney"));
			requestInfo.setPayeeBankName(jsonObject.getString("payeeBankname"));
			requestInfo.setTransferSpeed(jsonObject.getString("transferSpeed"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Turned into an unchecked exception so a bad transfer request fails the whole launch.
			throw new IllegalArgumentException(e.getMessage());
		}
		return requestInfo;
	}

	public void sendError(JSONObject jsonObject) {	
		callbackContext.error(jsonObject);
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		CommonUtils.logMessage("PaymentPlugin_action:" + action);

		// Saved before the dispatch so a later onActivityResult can replay the same call.
		this.action = action;
		this.callbackContext = callbackContext;
		
		// 趸交：pay 查询：query 转账: transferv2 还款：repaymentv2
		if ("pay".equalsIgnoreCase(action)
				|| "query".equalsIgnoreCase(action)
				|| "transferv2".equalsIgnoreCase(action)
				|| "repaymentv2".equalsIgnoreCase(action)) {
			try {
				// The first argument must be a JSON string, which is parsed here; a bad one lands
				// in the catch below.
				requestJson = new JSONObject(args.getString(0));
				CommonUtils.logMessage("jobjbase:" + requestJson.toString());
				// query skips the bound-device lookup and always uses the small reader screen.
				if ("transferv2".equalsIgnoreCase(action) || "repaymentv2".equalsIgnoreCase(action) || "pay".equalsIgnoreCase(action)) {

					String bindDeviceStr = "";
					// The bound-device preference key is the bind_deivce_default string plus the
					// user code, so each user has their own binding.
					String userCode = PrefsUtils.getStringPref(cordova.getActivity(), cordova.getActivity().getString(R.string.user_code),"");
					// 获得绑定设备信息
					bindDeviceStr = PrefsUtils.getStringPref(cordova.getActivity(),cordova.getActivity().getString(R.string.bind_deivce_default)+ userCode, "");

					// With no bound device nothing is launched; a log line is written and the
					// callback gets an error.
					if (!"".equals(bindDeviceStr)) {
						// Only the first comma-separated token names the device, and only when
						// there are at least two: "mpos,x" gives "mpos", but "mpos" alone leaves
						// deviceName empty and falls to the small reader.
						String[] tempArray = bindDeviceStr.split(",");
						String deviceName = "";
						
						if (tempArray.length > 1) {
							deviceName = tempArray[0];
						}
						if ("mpos".equalsIgnoreCase(deviceName)) {
							// 跳转到mpos刷卡界面
							startMposActivity(requestJson, action);

						} else if (Constants.cardReaderProName
								.equalsIgnoreCase(deviceName)) {
							// 跳转到插拔刷卡界面
							startSwipeActivity(requestJson, action,Constants.cardReaderProName);
						} else if (Constants.cardReaderPlusName
								.equalsIgnoreCase(deviceName)) {
							// 跳转到插拔刷卡界面
							startSwipeActivity(requestJson, action,Constants.cardReaderPlusName);
						} else {
							// 跳转小灵通
							startSwipeActivity(requestJson, action,Constants.smallSpiritName);
						}
					} else {
						CommonUtils.logMessage("___________");
						sendError(buildResult(-1, "调用失败"));
					}

				} else {
					// 跳转小灵通
					startSwipeActivity(requestJson, action,Constants.smallSpiritName);
				}

			} catch (Exception ex) {
				// Unlike the other failures, this sends the exception text as a plain string
				// instead of the {_code, _message} object.
				ex.printStackTrace();
				CommonUtils.logMessage("没有中间件");
				callbackContext.error(ex.toString());
			}
			// The four handled actions return true even when they fail, because the failure has
			// already been sent to the callback.
			return true;
		}

		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			CommonUtils.logMessage("中间件返回");
			if (requestCode == 1) {
				// -1 is Activity.RESULT_OK; any other result code is handled as a return without a
				// result.
				if (resultCode == -1) {
					String response = data.getStringExtra("response");
					
					String change = data.getStringExtra("change");
					
					CommonUtils.logMessage("中间件返回 change:" + change);
					
					// No change request means the screen finished: its response JSON must contain
					// rescode and resmsg, which are copied to _code and _message, e.g. rescode
					// "00" also appears as _code "00".
					if (change == null || "".equals(change)) {
						JSONObject result = new JSONObject(response);
						
						result.put("_code", result.getString("rescode"));
						result.put("_message", result.getString("resmsg"));
						CommonUtils.logMessage("中间件返回值："+ result.toString());
						
						callbackContext.success(result);
						
					} else {
						// A change request starts a new screen and sends nothing yet; the same
						// stored callback waits for that screen's result.
						if ("mpos".equals(change)) {
							CommonUtils.logMessage("切换设备 mpos");
							startMposActivity(requestJson, action);
						} else {
							startSwipeActivity(requestJson, action,Constants.smallSpiritName);
						}
					}
				} else {
					// 返回
					JSONObject result = new JSONObject();
					
					// A cancelled or returned screen is still reported as success, with code "0"
					// and empty messages.
					result.put("_code", "0");
					result.put("_message", "");
					
					result.put("rescode", "0");
					result.put("resmsg", "");
					CommonUtils.logMessage("中间件返回值："+ result.toString());
					
					callbackContext.success(result);
				}
			} else {
				// Any other request code is answered as a failure.
				sendError(buildResult(-1, "调用失败"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			sendError(buildResult(-1, "调用失败"));
		}
	}
}

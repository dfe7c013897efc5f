/*
 * Handles the repayment detail reply for one order on the bill screen. On a 结果 of "1" with a 结果集
 * array, it passes the array and the order id given at construction to openRepayResult. Without
 * 结果集 it shows a no-data message, and any other 结果 shows 结果描述.
 */
package com.prilalix.index.helppay;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class RepayDetailsResponseListener implements Response.Listener<String> {
	final HelpRepayBillActivity activity; 
	final String orderId;
	
	RepayDetailsResponseListener(HelpRepayBillActivity act, String oid) {
		activity = act;
		orderId = oid;
	}
	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("netHRRepayDetails response："	+ response);
		if (null != response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("结果") && "1".equals(jsonObject.getString("结果"))) {

					if (jsonObject.has("结果集")) {
						JSONArray resultArray = jsonObject
								.getJSONArray("结果集");
						activity.openRepayResult(resultArray,orderId);
					} else {
						activity.showMessage("没有数据");
					}
				} else {
					activity.showMessage(jsonObject.getString("结果描述"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.showMessage("数据异常");
				// Unlike a server-side rejection, a parse failure also closes the activity.
				activity.finish();
			}
		}
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

}

/*
 * Handles the bill list reply for the bill screen. A 结果 of "1" passes the 结果集 array to showBills,
 * or shows a no-records message when the array is missing. Any other 结果 shows 结果描述.
 */
package com.prilalix.index.helppay;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class RepayListResponseListener implements Response.Listener<String> {
	final HelpRepayBillActivity activity; 
	
	RepayListResponseListener(HelpRepayBillActivity act) {
		activity = act;
	}
	
	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("netHRRepayList response："	+ response);
		if (null != response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("结果") && "1".equals(jsonObject.getString("结果"))) {

					if (jsonObject.has("结果集")) {
						JSONArray resultArray = jsonObject.getJSONArray("结果集");
						activity.showBills(resultArray);
					} else {
						activity.showMessage("没有还款记录");
					}
				} else {
					activity.showMessage(jsonObject.getString("结果描述"));
					// A server rejection closes the screen, while a parse failure below only shows
					// a message and keeps it open.
					activity.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.showMessage("数据异常");
			}
		}
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

}

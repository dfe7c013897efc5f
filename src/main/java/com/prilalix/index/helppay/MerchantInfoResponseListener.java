/*
 * Parses the merchant info reply for the bank list screen. A 结果 value of "1" counts as success:
 * the first entry of 结果集1 sets the activity's agentName, and 结果集2 is handed to loadBankList, or
 * the empty view is shown when it is absent. Any other 结果 shows 结果描述 to the user. A parse failure,
 * or an empty result array, throws and ends in the data error message.
 */
package com.prilalix.index.helppay;

import android.view.View;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class MerchantInfoResponseListener implements Response.Listener<String> {

	final HelpRepayBankListActivity activity; 
	
	MerchantInfoResponseListener(HelpRepayBankListActivity act) {
		activity = act;
	}
	
	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("netHRQueryMerchantInfo response");
		// A null body is ignored; only the progress dialog has been closed.
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				//结果==1标识成功
				if (json.has("结果") && "1".equals(json.getString("结果"))) {
					if (json.has("结果集")) {
						JSONArray array = json.getJSONArray("结果集");
						JSONObject firstInfo = array.getJSONObject(0);
					}
					//商户基本信息
					if (json.has("结果集1")) {
						JSONArray array = json.getJSONArray("结果集1");
						JSONObject merchantInfo = array.getJSONObject(0);
						activity.agentName = CommonUtils.getJsonStringOrDefault(merchantInfo, "商户名称","");
						
						CommonUtils.logMessage("agentName = " + activity.agentName);
					}
					if (json.has("结果集2")) {
						JSONArray array = json.getJSONArray("结果集2");
						activity.loadBankList(array);
					} else {
						activity.emptyView.setVisibility(View.VISIBLE);
					}

				} else {
					activity.showMessage(json.getString("结果描述"));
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

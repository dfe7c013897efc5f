package com.prilalix.index.misplus;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class ConsumeResponseListener implements Response.Listener<String> {
	final MISPlusConAndSwipeActivity activity;
	
	ConsumeResponseListener(MISPlusConAndSwipeActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The progress dialog is dismissed first, even when the response is null. A reply containing
	 * "结果" goes to handleResponse, and otherwise "结果描述" is shown. Parse failures, or a missing
	 * "结果描述", are printed and the user is shown "数据异常".
	 */
	public void handleConsumeResponse(String response) {
		CommonUtils.logMessage("requestCheckConsume() response = "+response);
		DialogUtils.dismissProgress();
		if(response != null){
			try {
				JSONObject json = new JSONObject(response);
				if (json.has("结果")) {
					activity.handleResponse(json);
				}
				else {
					activity.showMessage(json.getString("结果描述"));
				} 					            				
			} catch (Exception ex) {
				ex.printStackTrace();
				activity.showMessage("数据异常");
			}    			 
		}
	}

	@Override
	public void onResponse(String response) {
		handleConsumeResponse(response);
	}
}

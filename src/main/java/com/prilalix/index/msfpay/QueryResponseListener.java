/*
 * Turns each payment-status reply into a uiHandler message: a "结果" of "1" sends 2 (success
 * screen), "0" sends nothing so polling continues, and any other value sends 4 (failure screen).
 */
package com.prilalix.index.msfpay;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.common.util.CommonUtils;

class QueryResponseListener implements Response.Listener<String> {
	final MSFQRCodePayActivity activity;

	QueryResponseListener(MSFQRCodePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

	protected void handleResponse(String response) {
		CommonUtils.logMessage("response："+response);
		if (response != null ) {
			try {
				if(!"".equals(response)){
					JSONObject responseObject=new JSONObject(response);
					
					if(responseObject.has("结果")){
					if("1".equals(responseObject.getString("结果"))){
							activity.uiHandler.sendEmptyMessage(2);
						}else if(!"0".equals(responseObject.getString("结果"))){
							activity.uiHandler.sendEmptyMessage(4);
						}
					}
				}	
				
			} catch (JSONException e) {
				// A null or empty body, a missing key or malformed JSON also send nothing, leaving
				// the poll loop running.
				e.printStackTrace();
			}
		}
	}
	
}

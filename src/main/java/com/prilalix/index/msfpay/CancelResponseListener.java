/*
 * Handles the cancel request's reply: it dismisses the progress dialog, reads the "结果" field, and
 * decides whether MSFQRCodePayActivity polls again.
 */
package com.prilalix.index.msfpay;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

class CancelResponseListener implements Response.Listener<String> {
	final MSFQRCodePayActivity activity;

	CancelResponseListener(MSFQRCodePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

	protected void handleResponse(String response) {
		CommonUtils.logMessage("response："+response);
		DialogUtils.dismissProgress();
		
		boolean paid = false;
		if (response != null ) {
			try {
				if(!"".equals(response)){
					JSONObject responseObject=new JSONObject(response);
					
					if(responseObject.has("结果")){
					// A "1" result sets paid, so polling stays off; the activity closes only if
					// closeOnPaid is still true, and the switch-layout click that starts a cancel
					// sets it false.
					if("1".equals(responseObject.getString("结果"))){
							paid = true;
							if(activity.closeOnPaid){
								activity.finish();
							}
						}else if("0".equals(responseObject.getString("结果"))){
							Toast.makeText(activity, responseObject.getString("结果描述"), Toast.LENGTH_SHORT).show();
						}
					}
				}	
				
			} catch (JSONException e) {
				// Only JSONException is caught; an empty body, a missing key or malformed JSON all
				// fall through to the polling restart below.
				e.printStackTrace();
			}
		}
		// Any reply but a paid one, "0" included, resumes polling.
		if (!paid) {
			activity.active = true;
			activity.startPolling();
		}
	}
	
}

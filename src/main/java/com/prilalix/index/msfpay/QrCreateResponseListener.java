/*
 * Handles the QR-creation reply: a "结果" of "1" stores the order number and URL and sends message
 * 0; every other outcome clears qrReady and sends message 3, with a server text as errorMessage
 * where one is read.
 */
package com.prilalix.index.msfpay;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

class QrCreateResponseListener implements Response.Listener<String> {
	final MSFQRCodePayActivity activity;

	QrCreateResponseListener(MSFQRCodePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

	protected void handleResponse(String response) {
    	DialogUtils.dismissProgress();
    	
		CommonUtils.logMessage("response："+response);
		if (response != null ) {
			try {
				// An empty body does nothing, leaving qrReady and the image as they were.
				if(!"".equals(response)){
					JSONObject responseObject=new JSONObject(response);
					
					if(responseObject.has("结果")){
					if("1".equals(responseObject.getString("结果"))){
							activity.orderNo = responseObject.getString("订单号");
							activity.qrUrl = responseObject.getString("url");
							// orderNo and qrUrl are set before message 0 is queued, so showQrCode
							// and the poll loop find them; qrReady follows right after.
							activity.uiHandler.sendEmptyMessage(0);
							activity.qrReady = true;
						}else if("-1".equals(responseObject.getString("结果"))){
							activity.qrReady = false;
							activity.errorMessage = responseObject.getString("结果描述");
							activity.uiHandler.sendEmptyMessage(3);
						}else{
							activity.qrReady = false;
							activity.errorMessage = responseObject.getString("结果描述");
							activity.uiHandler.sendEmptyMessage(3);
						}
					}else{
						activity.qrReady = false;
						// Without "结果" the text comes from "错误"; if that key is absent too,
						// getString throws and the catch below sends message 3 with the previous
						// errorMessage.
						activity.errorMessage = responseObject.getString("错误");
						activity.uiHandler.sendEmptyMessage(3);
					}
				}	
				
			} catch (JSONException e) {
				e.printStackTrace();
				activity.qrReady = false;
				activity.uiHandler.sendEmptyMessage(3);
			}
		}
	}
	
	
}

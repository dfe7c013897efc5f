/*
 * Handles the reply to a transaction request: a non-null body is parsed as JSON, and objects with
 * the "结果" key go to TransactionService.parseProblemResult.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;

import org.json.JSONObject;

import com.prilalix.common.util.CommonUtils;

/**
 * 请求响应监听
 */
class TransactionResultListener implements Response.Listener<String> {
    final TransactionService service;

    TransactionResultListener(TransactionService service) {
		this.service = service;
	}

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    protected void handleResponse(String response) {
    	CommonUtils.logMessage("response：" + response);
		if (response != null ) {
			try {
				JSONObject responseObject = new JSONObject(response);

				if (responseObject.has("结果")) {
					service.parseProblemResult(responseObject);
				} else {
					// Reached when the key is absent; parse failures and anything
					// parseProblemResult throws also end in sendNetworkOrDataError(false), and no
					// progress dialog is dismissed here.
					service.sendNetworkOrDataError(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				service.sendNetworkOrDataError(false);
			}
		}
	}
}

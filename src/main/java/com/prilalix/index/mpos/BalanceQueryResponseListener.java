/*
 * Handles a successful balance-query reply: after DialogUtils.dismissProgress and logging, it
 * parses the body as JSON and hands objects carrying the "结果" key to
 * TransactionService.parseQueryResult.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;

import org.json.JSONObject;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

/**
 * 请求响应监听
 */
class BalanceQueryResponseListener implements Response.Listener<String> {
    final TransactionService service;

    BalanceQueryResponseListener(TransactionService service) {
		this.service = service;
	}

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

    protected void handleResponse(String response) {
    	DialogUtils.dismissProgress();
		CommonUtils.logMessage("response：" + response);
		if (response != null ) {
			try {
				JSONObject responseObject = new JSONObject(response);

				// Responses without "结果" are reported as errors; a null response does nothing.
				if (responseObject.has("结果")) { //成功响应数据
					service.parseQueryResult(responseObject);
				} else {
					service.sendErrorWithCode("　网络不给力　");
				}
			} catch (Exception e) {
				e.printStackTrace();
				service.sendErrorWithCode("　网络不给力　");
			}
		}
	}
}

/*
 * Keeps the transfer reply as the service's transferJson and passes it to parseConsumeResult
 * tagged "transfer". A reply without 结果, or one that fails to parse, sends the "poor network"
 * text, and a null reply is ignored.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;

import org.json.JSONObject;

/**
 * 转账请求的返回结果
 *
 */
class RequestTransferResponseListener implements Response.Listener<String> {
	
	TransactionService service;

	RequestTransferResponseListener(TransactionService service) {
		super();
		this.service = service;
	}

	public void handleRequestTransferResponse(String response) {
		CommonUtils.logMessage("requestTransfer response：" + response);
		if (response != null) {
			try {
				service.transferJson = new JSONObject(response);
				if (service.transferJson.has("结果")) {
					service.parseConsumeResult("transfer",service.transferJson);
				} else {
					service.sendMessageText("　网络不给力　");
				}
			} catch (Exception e) {
				e.printStackTrace();
				service.sendMessageText("　网络不给力　");
			}
		}
	}

	@Override
	public void onResponse(String s) {
		handleRequestTransferResponse(s);
	}

}

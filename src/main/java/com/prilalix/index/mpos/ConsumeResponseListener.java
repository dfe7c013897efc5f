/*
 * Keeps the consume reply as the service's repayJson and passes it to parseRepayResult tagged
 * "repayment". A reply without 结果, or one that fails to parse, sends the "poor network" text.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;

import org.json.JSONObject;

/**
 * 消费请求的返回结果
 *
 */
class ConsumeResponseListener implements Response.Listener<String> {
	
	TransactionService service;

	ConsumeResponseListener(TransactionService service) {
		super();
		this.service = service;
	}

	public void handleConsumeResponse(String response) {
		CommonUtils.logMessage("InputPassword netConsume response：" + response);
		// A null reply is dropped with no message.
		if (response != null) {
			try {
				service.repayJson = new JSONObject(response);
				if (service.repayJson.has("结果")) {
					service.parseRepayResult("repayment", service.repayJson);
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
		handleConsumeResponse(s);
	}

}

/*
 * Parses the transfer or credit-card repayment reply. A reply with 结果 is logged again and passed
 * to parseProblemResult. A missing 结果 or invalid JSON reports a data error (false).
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转帐返回结果
 *
 */
class TransferResponseListener implements Response.Listener<String> {
	
	TransactionService service;

	TransferResponseListener(TransactionService service) {
		super();
		this.service = service;
	}

	public void handleTransferResponse(String response) {
		CommonUtils.logMessage("response：" + response);
		// A null reply is ignored without any error callback.
		if (response != null) {
			try {
				JSONObject transferJson = new JSONObject(response);
				if (transferJson.has("结果")) {
					 CommonUtils.logMessage("TransferOrCreditcard" + transferJson.toString());

					service.parseProblemResult(transferJson);
				} else {
					service.sendNetworkOrDataError(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				service.sendNetworkOrDataError(false);
			}
		}
	}

	@Override
	public void onResponse(String s) {
		handleTransferResponse(s);
	}

}

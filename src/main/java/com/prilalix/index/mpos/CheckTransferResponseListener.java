/*
 * Parses the transfer or repayment check reply and routes it by the service's request type,
 * tagging it "checkTransfer": 607 goes to parseConsumeResult and 608 to parseRepayResult. A null,
 * empty or non-JSON reply, or one without 结果, is reported as a data error (false).
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账与还款的校验结果
 *
 */
class CheckTransferResponseListener implements Response.Listener<String> {
	
	TransactionService service;

	CheckTransferResponseListener(TransactionService service) {
		super();
		this.service = service;
	}

	public void handleCheckTransferResponse(String response) {
		CommonUtils.logMessage("onResponse = " + response);
		if (response != null && !"".equals(response)) {
			try {
				JSONObject checkJson = new JSONObject(response);
				if (checkJson.has("结果")) {
					// A valid reply under any other reqType gets no callback.
					if (service.reqType == 607) {
						service.parseConsumeResult("checkTransfer", checkJson);
					} else if (service.reqType == 608) {
						service.parseRepayResult("checkTransfer", checkJson);
					}
				} else {
					service.sendNetworkOrDataError(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				service.sendNetworkOrDataError(false);
			}
		} else {
			service.sendNetworkOrDataError(false);
		}
	}

	@Override
	public void onResponse(String s) {
		handleCheckTransferResponse(s);
	}

}

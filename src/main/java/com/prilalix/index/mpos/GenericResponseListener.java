/*
 * Closes the progress dialog and then passes any reply that contains 结果 to parseProblemResult.
 */
package com.prilalix.index.mpos;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class GenericResponseListener implements Response.Listener<String> {
	
	TransactionService service;

	GenericResponseListener(TransactionService service) {

        super();
       this.service = service;
    }

    public void handleResponse(String response) {
        // The dialog is closed first, so it also closes when the reply is ignored.
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("response：" + response);
        // A null reply or one without 结果 produces no callback. Only a parse failure reports a data
        // error (false).
        if (response != null) {
            try {
                JSONObject transOrPaymentsJson = new JSONObject(response);
                if (transOrPaymentsJson.has("结果")) {
                    service.parseProblemResult(transOrPaymentsJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
                service.sendNetworkOrDataError(false);
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }

}

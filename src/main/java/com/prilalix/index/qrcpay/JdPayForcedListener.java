/*
 * Handles the reply to the forced JD pay-result request. It logs the reply, closes the progress
 * dialog, and passes the parsed JSON to handleStatusResponse with the flag true.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class JdPayForcedListener implements Response.Listener {

    final QRCMasterPayResultActivity activity;

    JdPayForcedListener(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object pResponse) {
        parseJdPayFinalResponse((String) pResponse);
    }

    public void parseJdPayFinalResponse(String pResponse) {
        CommonUtils.logMessage("response：" + pResponse);
        DialogUtils.dismissProgress();
        // An empty or unparsable body only closes the dialog; this listener never clears loading
        // itself.
        if (pResponse != null && !"".equals(pResponse)) {
            JSONObject json = null;
            try {
                json = new JSONObject(pResponse);
                // Unlike the polling listeners, this call skips the activity.loading check.
                activity.handleStatusResponse(json, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

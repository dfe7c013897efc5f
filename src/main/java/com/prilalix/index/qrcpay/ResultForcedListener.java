/*
 * Handles the reply to the forced result request. It logs the reply, closes the progress dialog,
 * and passes the parsed JSON to handleStatusResponse with the flag true.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ResultForcedListener implements Response.Listener {

    final QRCMasterPayResultActivity activity;

    ResultForcedListener(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object pResponse) {
        parseFinalResponse((String) pResponse);
    }

    public void parseFinalResponse(String pResponse) {
        CommonUtils.logMessage("response：" + pResponse);
        DialogUtils.dismissProgress();
        // An empty or unparsable body only closes the dialog; this listener does not clear loading
        // itself.
        if (pResponse != null && !"".equals(pResponse)) {
            JSONObject json = null;
            try {
                json = new JSONObject(pResponse);
                // Unlike the polling status listeners, this call runs even while activity.loading
                // is true.
                activity.handleStatusResponse(json, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

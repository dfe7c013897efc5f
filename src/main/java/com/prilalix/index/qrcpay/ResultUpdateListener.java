/*
 * Handles a reply on the result screen. It logs the reply, closes the progress dialog, and passes
 * the parsed JSON to the activity's handleRevokeResponse.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ResultUpdateListener implements Response.Listener {

    final QRCMasterPayResultActivity activity;

    ResultUpdateListener(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object pResponse) {
        parseResultUpdate((String) pResponse);
    }

    public void parseResultUpdate(String pResponse) {
        CommonUtils.logMessage("response：" + pResponse);
        DialogUtils.dismissProgress();
        // The dialog is closed before the body is checked. A null, empty or unparsable reply still
        // clears it, but then handleRevokeResponse is never called.
        if (pResponse != null && !"".equals(pResponse)) {
            JSONObject json = null;
            try {
                json = new JSONObject(pResponse);
                activity.handleRevokeResponse(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Logs a Volley string response for the result query, parses it as JSON and hands it to the
 * activity's handleJdResponse.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ResultQueryListener implements Response.Listener {

    final QRCMasterPayResultActivity activity;

    ResultQueryListener(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object pResponse) {
        parseResultResponse((String) pResponse);
    }

    public void parseResultResponse(String pResponse) {
        CommonUtils.logMessage("response：" + pResponse);
        // A null or empty body does nothing. Invalid JSON is only printed as a stack trace, so
        // handleJdResponse is not called.
        if (pResponse != null && !"".equals(pResponse)) {
            JSONObject json = null;
            try {
                json = new JSONObject(pResponse);
                activity.handleJdResponse(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

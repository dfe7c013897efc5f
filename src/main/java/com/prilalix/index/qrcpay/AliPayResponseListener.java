/*
 * Takes a Volley string response, logs it, parses it as JSON and hands the object to the result
 * activity's handleJdResponse. The raw Object from Volley is cast to String before parsing.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class AliPayResponseListener implements Response.Listener {

    final QRCMasterPayResultActivity activity;

    AliPayResponseListener(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object pResponse) {
        parseAliPayResponse((String) pResponse);
    }

    public void parseAliPayResponse(String pResponse) {
        CommonUtils.logMessage("requestAliPay() response：" + pResponse);
        // A null or empty body does nothing. Text that is not valid JSON is only printed as a
        // stack trace, so the activity gets no call.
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

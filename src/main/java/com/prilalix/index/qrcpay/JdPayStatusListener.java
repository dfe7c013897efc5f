/*
 * Handles a JD pay-status reply. It logs and parses the reply, then passes it to
 * handleStatusResponse with false, unless the activity's loading flag is set.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

class JdPayStatusListener implements Response.Listener {

    final QRCMasterPayResultActivity activity;

    JdPayStatusListener(QRCMasterPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object pResponse) {
        parseJdPayStatus((String) pResponse);
    }

    public void parseJdPayStatus(String pResponse) {
        CommonUtils.logMessage("requestJDPayStatus() response：" + pResponse);
        if (pResponse != null && !"".equals(pResponse)) {
            JSONObject json = null;
            try {
                json = new JSONObject(pResponse);

                // While loading is true the reply is dropped. The forced listeners call
                // handleStatusResponse without this check.
                if (!activity.loading) {
                    activity.handleStatusResponse(json, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

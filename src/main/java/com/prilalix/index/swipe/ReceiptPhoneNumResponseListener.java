/*
 * Volley success listener for ReceiptPhoneNumActivity that only writes the raw response body to
 * the log through CommonUtils.logMessage; onResponse delegates to logResponse and the activity is
 * not touched.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;

class ReceiptPhoneNumResponseListener implements Response.Listener<String> {
    final ReceiptPhoneNumActivity activity;
    
    ReceiptPhoneNumResponseListener(ReceiptPhoneNumActivity activity) {
        this.activity = activity;
    }
    
    public void logResponse(String response) {
        CommonUtils.logMessage("response：" + response);
    }

    @Override
    public void onResponse(String response) {
        logResponse(response);
    }

}

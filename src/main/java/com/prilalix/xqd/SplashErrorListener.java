/*
 * Volley error listener for the splash-screen list request. It only logs "onErrorResponse",
 * leaving the stored splash list and downloaded images as they were.
 */
package com.prilalix.xqd;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.CommonUtils;

class SplashErrorListener implements Response.ErrorListener {
    final MainActivity activity;

    SplashErrorListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        CommonUtils.logMessage("onErrorResponse");
    }
}

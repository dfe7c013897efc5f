/*
 * Volley error listener for the update check. It only logs "onErrorResponse", so a failed check
 * keeps whatever update preferences an earlier reply stored.
 */
package com.prilalix.xqd;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.CommonUtils;

class MainUpdateErrorListener implements Response.ErrorListener {
    final MainActivity activity;

    MainUpdateErrorListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        CommonUtils.logMessage("onErrorResponse");
    }
}

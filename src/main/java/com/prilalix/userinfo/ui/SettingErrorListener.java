/*
 * Volley error handler for the logout request: after closing the progress dialog it still calls
 * clearLoginAndExit, so the local logout goes ahead even when the server call fails.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class SettingErrorListener implements Response.ErrorListener {
    final SettingActivity activity;

    SettingErrorListener(SettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        this.activity.clearLoginAndExit();
    }

}

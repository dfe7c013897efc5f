/*
 * Volley success handler for the logout request that ignores the body: it closes the progress
 * dialog and calls clearLoginAndExit, exactly as SettingErrorListener does, so both outcomes end
 * the same way.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;

import com.prilalix.common.util.DialogUtils;

class SettingResponseListener implements Response.Listener {
    final SettingActivity activity;

    SettingResponseListener(SettingActivity activity){
        this.activity = activity;
    }

    public void handleSettingResponse(String response) {
        DialogUtils.dismissProgress();
        this.activity.clearLoginAndExit();
    }

    @Override
    public void onResponse(Object response) {
        this.handleSettingResponse((String) response);
    }

}

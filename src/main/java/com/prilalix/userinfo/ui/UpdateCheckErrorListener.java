/*
 * Volley error handler for the update check: it closes the progress dialog, logs the failure and
 * passes a connection-failure message to SettingActivity.showToast, without opening the update
 * dialog.
 */
package com.prilalix.userinfo.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

class UpdateCheckErrorListener implements Response.ErrorListener {
    final SettingActivity activity;

    UpdateCheckErrorListener(SettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("onErrorResponse");
        this.activity.showToast("联网失败");
    }

}

/*
 * Update-dialog callback: accepting runs checkWifiBeforeDownload, and declining calls
 * finishIfForceUpdate on SettingActivity.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class SettingDialogCallback implements ResultCallback {
    final SettingActivity activity;

    SettingDialogCallback(SettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        this.activity.checkWifiBeforeDownload();
    }
    
    @Override
    public void onFailure() {
        this.activity.finishIfForceUpdate();
    }

}

/*
 * Callback that runs checkWifiBeforeDownload on success; on failure it finishes SettingActivity
 * outright instead of calling finishIfForceUpdate.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class SettingExitCallback implements ResultCallback {
    final SettingActivity activity;

    SettingExitCallback(SettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        this.activity.checkWifiBeforeDownload();
    }
    
    @Override
    public void onFailure() {
        this.activity.finish();
    }

}

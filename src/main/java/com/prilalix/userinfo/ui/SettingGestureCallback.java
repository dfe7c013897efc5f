/*
 * Callback that calls downloadApk with false on success and finishIfForceUpdate on failure,
 * without the checkWifiBeforeDownload step used by the other update callbacks.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class SettingGestureCallback implements ResultCallback {
    final SettingActivity activity;

    SettingGestureCallback(SettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        this.activity.downloadApk(false);
    }
    
    @Override
    public void onFailure() {
        this.activity.finishIfForceUpdate();
    }

}

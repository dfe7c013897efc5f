/*
 * Confirmation callback that starts the server logout through SettingActivity.requestServerLogout
 * on success and does nothing when declined.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class SettingActionCallback implements ResultCallback {
    final SettingActivity activity;

    SettingActionCallback(SettingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        this.activity.requestServerLogout();
    }
    
    @Override
    public void onFailure() {
        
    }

}

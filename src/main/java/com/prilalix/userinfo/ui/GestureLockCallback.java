package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class GestureLockCallback implements ResultCallback {
    final SettingGustureLockActivity activity;

    GestureLockCallback(SettingGustureLockActivity activity){
        this.activity = activity;
    }

    /**
     * Forgotten gesture: ends the session so that the user signs in again, and marks the lock on
     * until the logout clears it. Declining leaves both unchanged.
     */
    @Override
    public void onSuccess() {
        this.activity.gestureLockManager.requestExitLogin(this.activity);
        this.activity.gestureLockManager.setLockEnabled(true);
    }
    
    @Override
    public void onFailure() {
        
    }

}

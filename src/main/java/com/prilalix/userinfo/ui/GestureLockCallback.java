package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class GestureLockCallback implements ResultCallback {
    final SettingGustureLockActivity activity;

    GestureLockCallback(SettingGustureLockActivity activity){
        this.activity = activity;
    }

    /**
     * Resets the stored gesture before marking it enabled. Declining leaves both unchanged.
     */
    @Override
    public void onSuccess() {
        this.activity.gestureLockManager.resetGesture(this.activity);
        this.activity.gestureLockManager.setGestureState(true);
    }
    
    @Override
    public void onFailure() {
        
    }

}

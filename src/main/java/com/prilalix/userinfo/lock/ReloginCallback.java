/*
 * Handles the alert shown when gesture attempts run out. onSuccess asks the manager to log the
 * user out and finishes GestureCloseVerifyActivity. onFailure does nothing.
 */
package com.prilalix.userinfo.lock;

import com.prilalix.xqd.common.callback.ResultCallback;

class ReloginCallback implements ResultCallback {
    final GestureInputCallback callback;

    ReloginCallback(GestureInputCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        callback.activity.gestureManager.requestExitLogin(callback.activity);
        callback.activity.finish();
    }

    @Override
    public void onFailure() {
    }
}

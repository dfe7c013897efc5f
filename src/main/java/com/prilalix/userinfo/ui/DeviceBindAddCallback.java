package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

/**
 * Adapts a ResultCallback: success runs startMposBinding, and failure is ignored.
 */
class DeviceBindAddCallback implements ResultCallback {
    final DeviceBindAddActivity activity;

    DeviceBindAddCallback(DeviceBindAddActivity deviceBindAddActivity) {
        this.activity = deviceBindAddActivity;
    }

    @Override // com.prilalix.xqd.common.callback.ResultCallback
    public void onSuccess() {
        this.activity.startMposBinding();
    }

    @Override // com.prilalix.xqd.common.callback.ResultCallback
    public void onFailure() {
    }
}

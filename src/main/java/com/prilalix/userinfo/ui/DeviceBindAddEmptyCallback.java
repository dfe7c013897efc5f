/*
 * A ResultCallback that ignores both outcomes. Pass it where a callback is required but the
 * add-device screen has nothing to do afterwards.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class DeviceBindAddEmptyCallback implements ResultCallback {
    final DeviceBindAddActivity activity;

    DeviceBindAddEmptyCallback(DeviceBindAddActivity deviceBindAddActivity) {
        this.activity = deviceBindAddActivity;
    }

    @Override // com.prilalix.xqd.common.callback.ResultCallback
    public void onSuccess() {
    }

    @Override // com.prilalix.xqd.common.callback.ResultCallback
    public void onFailure() {
    }
}

/*
 * Callback that restarts the activity's Bluetooth library setup through initBluetoothLib on
 * success; failure is ignored.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class MisPlusRetryListener implements ResultCallback {
    final MISPlusBindingActivity activity;

    MisPlusRetryListener(MISPlusBindingActivity meminfoactivity) {
      activity = meminfoactivity;
    }

    @Override
    public void onSuccess() {
      activity.initBluetoothLib();
    }

    @Override
    public void onFailure() {
    }
}

/*
 * Callback that closes MISPlusBindingActivity when the result reports success; on failure it does
 * nothing and the screen stays open.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class MisPlusCloseListener implements ResultCallback {
    final MISPlusBindingActivity activity;

    MisPlusCloseListener(MISPlusBindingActivity meminfoactivity) {
      activity = meminfoactivity;
    }

    @Override
    public void onSuccess() {
      activity.finish();
    }

    @Override
    public void onFailure() {
    }
}

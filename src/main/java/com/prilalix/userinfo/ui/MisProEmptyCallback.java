/*
 * Callback whose success and failure handlers both do nothing, so passing it leaves the activity
 * unchanged either way.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class MisProEmptyCallback implements ResultCallback {
    final MISProBingdingActivity activity;

    MisProEmptyCallback(MISProBingdingActivity misprobingdingactivity) {
      activity = misprobingdingactivity;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }
}

/*
 * Callback that runs stopAndFinish on the activity when the result succeeds; failure is ignored
 * and the screen stays open.
 */
package com.prilalix.userinfo.ui;

import com.prilalix.xqd.common.callback.ResultCallback;

class MisProCallback implements ResultCallback {
    final MISProBingdingActivity activity;

    MisProCallback(MISProBingdingActivity misprobingdingactivity) {
      activity = misprobingdingactivity;
    }

    @Override
    public void onSuccess() {
      activity.stopAndFinish();
    }

    @Override
    public void onFailure() {
    }
}

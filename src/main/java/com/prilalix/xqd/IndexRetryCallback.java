/*
 * Result callback for IndexActivity: success goes straight to startDownloadApk(false) without the
 * Wi-Fi confirmation step, and failure calls finishIfForceUpdate.
 */
package com.prilalix.xqd;

import com.prilalix.xqd.common.callback.ResultCallback;

class IndexRetryCallback implements ResultCallback {
    final IndexActivity activity;

    IndexRetryCallback(IndexActivity indexActivity) {
        this.activity = indexActivity;
    }

    @Override
    public void onSuccess() {
        this.activity.startDownloadApk(false);
    }

    @Override
    public void onFailure() {
        this.activity.finishIfForceUpdate();
    }
}

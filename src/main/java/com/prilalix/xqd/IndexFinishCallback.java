/*
 * Result callback for IndexActivity: success moves on to confirmWifiDownload, while failure closes
 * the activity outright through finish.
 */
package com.prilalix.xqd;

import com.prilalix.xqd.common.callback.ResultCallback;

class IndexFinishCallback implements ResultCallback {
    final IndexActivity activity;

    IndexFinishCallback(IndexActivity indexActivity) {
        this.activity = indexActivity;
    }

    @Override
    public void onSuccess() {
        this.activity.confirmWifiDownload();
    }

    @Override
    public void onFailure() {
        this.activity.finish();
    }
}

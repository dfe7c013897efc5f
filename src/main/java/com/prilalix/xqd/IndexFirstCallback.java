/*
 * Result callback for IndexActivity that calls confirmWifiDownload on success and, unlike a plain
 * finish, finishIfForceUpdate on failure.
 */
package com.prilalix.xqd;

import com.prilalix.xqd.common.callback.ResultCallback;

class IndexFirstCallback implements ResultCallback {
    final IndexActivity activity;

    IndexFirstCallback(IndexActivity indexActivity) {
        this.activity = indexActivity;
    }

    @Override
    public void onSuccess() {
        this.activity.confirmWifiDownload();
    }

    @Override
    public void onFailure() {
        this.activity.finishIfForceUpdate();
    }
}

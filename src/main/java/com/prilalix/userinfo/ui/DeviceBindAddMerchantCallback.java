package com.prilalix.userinfo.ui;

import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.common.callback.ResultCallback;

/**
 * On success this shows progress and saves merchantType as "normal" before calling
 * requestBindInfo. The dialog is left open for later code to dismiss.
 */
class DeviceBindAddMerchantCallback implements ResultCallback {
    final DeviceBindAddActivity activity;

    DeviceBindAddMerchantCallback(DeviceBindAddActivity deviceBindAddActivity) {
        this.activity = deviceBindAddActivity;
    }

    @Override
    // com.prilalix.xqd.common.callback.ResultCallback
    public void onSuccess() {
        DialogUtils.showProgress(this.activity, "加载中");
        PrefsUtils.putStringPref(this.activity.getActivity(), "merchantType", "normal");
        this.activity.requestBindInfo();
    }

    @Override
    // com.prilalix.xqd.common.callback.ResultCallback
    public void onFailure() {
    }
}

/*
 * Routes the answer to a withdrawal dialog: accepting opens the task detail for detailId when mode
 * is "detail" and the rule web page for any other mode, including null, while declining finishes
 * the activity.
 */
package com.prilalix.index.withdraw;

import com.prilalix.xqd.common.callback.ResultCallback;

class WithdrawDetailDialogCallback implements ResultCallback {
    private final String detailId;
    private final String mode;
    private final WithdrawActivity activity;

    WithdrawDetailDialogCallback(WithdrawActivity activity, String mode, String detailId) {
        this.activity = activity;
        this.mode = mode;
        this.detailId = detailId;
    }

    @Override
    public void onSuccess() {
        if (mode != null && "detail".equals(mode)) {
            activity.openTaskDetail(detailId);
        } else {
            activity.openRuleWebPage();
        }
    }

    @Override
    public void onFailure() {
        activity.finish();
    }
}

/*
 * Holds four withdrawal arguments until a confirmation dialog is accepted, then passes them to
 * requestWithdraw with a null fifth argument; declining does nothing.
 */
package com.prilalix.index.withdraw;

import com.prilalix.xqd.common.callback.ResultCallback;

class WithdrawConfirmDialogCallback implements ResultCallback {
    private final String dataOne;
    private final String dataTwo;
    private final String dataFour;
    private final String dataThree;
    private final WithdrawActivity activity;

    WithdrawConfirmDialogCallback(WithdrawActivity activity, String dataOne, String dataTwo, String dataThree,
                                  String dataFour) {
        this.activity = activity;
        this.dataOne = dataOne;
        this.dataTwo = dataTwo;
        this.dataThree = dataThree;
        this.dataFour = dataFour;
    }

    @Override
    public void onSuccess() {
        // The arguments go in constructor order, one to four, whatever order the fields are
        // declared in.
        activity.requestWithdraw(dataOne, dataTwo, dataThree,
                dataFour, null);
    }

    @Override
    public void onFailure() {
    }
}

/*
 * Turns a click on the auto-withdraw toggle into a request, passing "开" when the button is now
 * checked and "关" when it is not.
 */
package com.prilalix.index.withdraw;

import android.view.View;
import android.widget.ToggleButton;

class AutoWithdrawToggleListener implements View.OnClickListener {
    private final WithdrawAuToActivity activity;

    AutoWithdrawToggleListener(WithdrawAuToActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The cast means this listener only works on a ToggleButton; any other view throws
        // ClassCastException.
        boolean on = ((ToggleButton) view).isChecked();
        if (on) {
            activity.requestAutoWithdraw("开");
        } else {
            activity.requestAutoWithdraw("关");
        }
    }
}

package com.prilalix.index.withdraw;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the amount field: the withdraw button is enabled while it holds text, as the button
 * starts disabled in initViews. The amount itself is checked when the button is clicked.
 */
class AmountTextWatcher implements TextWatcher {
    private final WithdrawActivity activity;

    AmountTextWatcher(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            activity.enableWithdrawButton();
        } else {
            activity.disableWithdrawButton();
        }
    }
}

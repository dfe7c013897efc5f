/*
 * Reacts to bank-card spinner choices in WithdrawActivity: a position inside bankCards selects
 * that card, and the single position just past the list opens the add-card flow.
 */
package com.prilalix.index.withdraw;

import android.view.View;
import android.widget.AdapterView;

import com.prilalix.common.util.PrefsUtils;

class BankSpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    private final WithdrawActivity activity;

    BankSpinnerSelectListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (position < activity.bankCards.size()) {
            activity.selectedBankCard = activity.bankCards.get(position);
        } else if (position == activity.bankCards.size()) {
            activity.goToAddBankCard();
            // Records under a key prefixed with userCode that the add-card flow was entered from
            // the withdrawal page.
            PrefsUtils.putStringPref(activity, activity.userCode + "add_bank_from",
                    "from_withdraw");
            // Moves the spinner back to selectedIndex so the extra entry does not stay chosen;
            // with 2 cards, picking position 2 opens add-card and returns to the earlier index.
            activity.bankSpinner.setSelection(activity.selectedIndex);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

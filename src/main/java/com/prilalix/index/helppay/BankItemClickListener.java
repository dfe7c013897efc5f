/*
 * Handles taps on the card-number suggestion list, where the row at a fixed position acts as a
 * clear-history action.
 */
package com.prilalix.index.helppay;

import android.view.View;
import android.widget.AdapterView;

class BankItemClickListener implements AdapterView.OnItemClickListener {
    final HelpRepayAddBankCardActivity activity;
    
    final int position;
    
    BankItemClickListener (HelpRepayAddBankCardActivity mActivity, int mPosition) {
        activity = mActivity;
        position = mPosition;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Only the row whose index equals the position given at construction clears the history
        // and empties the field; other rows are ignored.
        if (position == index) {
            activity.clearBankHistory();
            activity.cardNoInput.setText("");
        }
    }
}

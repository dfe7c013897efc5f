/*
 * Opens the card-number field's suggestion dropdown when clicked, but only when the position given
 * at construction is 1 or more; a position of 0 or less does nothing.
 */
package com.prilalix.index.helppay;

import android.view.View;

class DropdownClickListener implements View.OnClickListener {
    final HelpRepayAddBankCardActivity activity;
    
    final int position;
    
    DropdownClickListener (HelpRepayAddBankCardActivity mActivity, int mPosition) {
        activity = mActivity;
        position = mPosition;
    }
    
    @Override
    public void onClick(View view) {
        if (position >= 1) {
            activity.cardNoInput.showDropDown();
        }
    }
}

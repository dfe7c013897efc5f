/*
 * Keeps the activity's bankNameValid flag in step with whether the watched field has text, but
 * only while bankType is "company". After each such edit it asks the activity to recompute its
 * button from its flags.
 */
package com.prilalix.userinfo.ui;

import android.text.Editable;
import android.text.TextWatcher;

class AddBankCardPrimaryWatcher implements TextWatcher {
    final AddBankCardActivity activity;

    AddBankCardPrimaryWatcher(AddBankCardActivity addbankcardactivity) {
      activity = addbankcardactivity;
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
      String s = editable.toString();
      if ("company".equals(activity.bankType)) {
        if (s.length() > 0) {
          activity.bankNameValid = true;
        } else if (s.length() == 0) {
          activity.bankNameValid = false;
        }
        // Runs after either branch, so clearing the field shows up in the button as quickly as
        // typing does.
        activity.refreshButtonFromFlags();
      }
    }
}

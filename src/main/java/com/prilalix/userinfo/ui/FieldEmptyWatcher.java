/*
 * Tracks whether a field is empty, but only when bankType is "person". Non-empty text enables the
 * next button and sets cardNoValid; empty text disables the button and clears the flag. Other bank
 * types are ignored.
 */
package com.prilalix.userinfo.ui;

import android.text.Editable;
import android.text.TextWatcher;

class FieldEmptyWatcher implements TextWatcher {

	final AddBankCardActivity activity;

	FieldEmptyWatcher(AddBankCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String name = s.toString();
		if ("person".equals(activity.bankType)) {
			if (name.length() > 0) {
				activity.enableNextButton();
				activity.cardNoValid = true;
			} else if (name.length() == 0) {
				activity.disableNextButton();
				activity.cardNoValid = false;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}

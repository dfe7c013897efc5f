package com.prilalix.common.ui;

import android.text.Editable;

/**
 * Marks the ID card field ready while it holds text, and updates the next button.
 */
class IdentityTextWatcher extends PhoneTextWatcher {

	IdentityTextWatcher(GetForgetPWDActivity activity) {
		super(activity);
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.identityReady = s.length() > 0;
		activity.updateNextButtonState();
	}
}

package com.prilalix.common.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the phone field ready while it holds text, and updates the next button.
 */
class PhoneTextWatcher implements TextWatcher {

	final GetForgetPWDActivity activity;

	PhoneTextWatcher(GetForgetPWDActivity activity) {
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
		activity.phoneReady = s.length() > 0;
		activity.updateNextButtonState();
	}
}

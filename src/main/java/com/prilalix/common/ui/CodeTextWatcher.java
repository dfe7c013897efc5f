package com.prilalix.common.ui;

import android.text.Editable;

/**
 * Marks the code field ready while it holds text, and updates the next button.
 */
class CodeTextWatcher extends PhoneTextWatcher {

	CodeTextWatcher(GetForgetPWDActivity activity) {
		super(activity);
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.codeReady = s.length() > 0;
		activity.updateNextButtonState();
	}
}

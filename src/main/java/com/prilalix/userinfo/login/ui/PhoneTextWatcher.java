package com.prilalix.userinfo.login.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the account field valid while it holds text, and updates the login button.
 */
class PhoneTextWatcher implements TextWatcher {

	final LoginActivity activity;

	PhoneTextWatcher(LoginActivity activity) {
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
		activity.phoneValid = s.length() > 0;
		activity.updateLoginButton();
	}
}

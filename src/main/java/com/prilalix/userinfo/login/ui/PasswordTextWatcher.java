package com.prilalix.userinfo.login.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the password field valid while it holds text, and updates the login button.
 */
class PasswordTextWatcher implements TextWatcher {

	final LoginActivity activity;

	PasswordTextWatcher(LoginActivity activity) {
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
		activity.passwordValid = s.length() > 0;
		activity.updateLoginButton();
	}
}

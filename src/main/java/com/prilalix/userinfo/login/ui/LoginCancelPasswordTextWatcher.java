package com.prilalix.userinfo.login.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the login button while the password field holds text, and disables it when empty.
 */
class LoginCancelPasswordTextWatcher implements TextWatcher {

	final LoginCancelActivity activity;

	LoginCancelPasswordTextWatcher(LoginCancelActivity activity) {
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
		if (s.length() > 0) {
			activity.enableLoginButton();
		} else {
			activity.disableLoginButton();
		}
	}
}

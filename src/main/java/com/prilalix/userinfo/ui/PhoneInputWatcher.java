package com.prilalix.userinfo.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.prilalix.common.util.CommonUtils;

/**
 * Enables the next button while the field holds a phone number (11 digits starting with 1), and
 * disables it otherwise, since the click sends the text unchecked.
 */
class PhoneInputWatcher implements TextWatcher {

	final SettingUpdatePhoneInput activity;

	PhoneInputWatcher(SettingUpdatePhoneInput activity) {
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
		if (CommonUtils.isPhoneNumber(s.toString())) {
			activity.enableNextButton();
		} else {
			activity.disableNextButton();
		}
	}
}

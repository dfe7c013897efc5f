package com.prilalix.index.helppay;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the repay amount a money value: a leading "." becomes "0." and at most two decimals stay.
 */
class MoneyTextWatcher implements TextWatcher {
	final HelpRepayMoneyActivity activity;

	MoneyTextWatcher(HelpRepayMoneyActivity activity) {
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
		String text = s.toString();
		int dot = text.indexOf('.');
		if (dot == 0) {
			s.insert(0, "0");
		} else if (dot > 0 && text.length() - dot > 3) {
			s.delete(dot + 3, text.length());
		}
	}
}

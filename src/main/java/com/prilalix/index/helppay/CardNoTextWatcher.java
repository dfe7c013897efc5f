package com.prilalix.index.helppay;

import android.text.Editable;
import android.text.TextWatcher;

import com.prilalix.common.util.CommonUtils;

/**
 * Keeps the activity's card number in step with the input, without the grouping spaces.
 */
class CardNoTextWatcher implements TextWatcher {
	final HelpRepayAddBankCardActivity activity;

	CardNoTextWatcher(HelpRepayAddBankCardActivity activity) {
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
		activity.cardNo = CommonUtils.removeSpaces(s.toString());
	}
}

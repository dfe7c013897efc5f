package com.prilalix.common.util;

import android.text.InputFilter;
import android.text.Spanned;

final class SpecialCharInputFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		CharSequence ret = source;
		// Drops the whole inserted text if it contains any Chinese; otherwise keeps it as typed.
		if (CommonUtils.containsChinese(source.toString())) {
			ret = "";
		}

		return ret;
	}
}

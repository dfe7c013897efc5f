package com.prilalix.common.util;

import android.content.Context;

/**
 * Reads the same preferences as PrefsUtils.
 */
public class SharedPrefUtil {

	public static String getString(Context context, String key, String defaultValue) {
		return PrefsUtils.getStringPref(context, key, defaultValue);
	}
}

package com.prilalix.common.util;

import android.content.Context;

/**
 * Log calls of the device screens; they go through CommonUtils like the rest of the app's log.
 */
public class Logger {

	public static void e(String message) {
		CommonUtils.logMessage(message);
	}

	public static String getAppVersionName(Context context) {
		return CommonUtils.getAppVersionName(context);
	}
}

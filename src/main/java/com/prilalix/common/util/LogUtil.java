package com.prilalix.common.util;

/**
 * Debug log of the bill screens; it goes through CommonUtils like the rest of the app's log.
 */
public class LogUtil {

	public static void d(String message) {
		CommonUtils.logMessage(message);
	}
}

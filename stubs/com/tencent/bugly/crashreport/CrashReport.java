// Stand-in for the crash report service's CrashReport (com.tencent.bugly.crashreport.CrashReport):
// no crash report service here, so what the app sets is only written to the log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {

	private static final String TAG = "CrashReport";

	private CrashReport() {
	}

	public static void initCrashReport(Context context, String appId, boolean debug) {
		Log.d(TAG, "init " + appId + (debug ? " (debug)" : ""));
	}

	public static void setUserId(String userId) {
		Log.d(TAG, "user " + userId);
	}
}

// Stand-in for the crash report service's CrashReport under the short name that the code uses
// (com.tencent.bugly.crashreport.a_2): hands on to the CrashReport stand-in beside it.
package com.tencent.bugly.crashreport;

public final class a_2 {

	private a_2() {
	}

	/** setUserId */
	public static void a(String userId) {
		CrashReport.setUserId(userId);
	}
}

// Stand-in for the analytics service's agent under the short name that the code uses
// (com.e.a.b_2): no analytics service here, so each page or event is only written to the log.
package com.e.a;

import android.content.Context;
import android.util.Log;

public class b_2 {

	private static final String TAG = "MobclickAgent";

	b_2() {
	}

	/** onPause */
	public static void a(Context context) {
		Log.d(TAG, "pause: " + context.getClass().getName());
	}

	/** onResume */
	public static void b(Context context) {
		Log.d(TAG, "resume: " + context.getClass().getName());
	}

	/** onEvent */
	public static void a(Context context, String eventId) {
		Log.d(TAG, "event: " + eventId);
	}
}

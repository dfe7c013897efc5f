// Stand-in for the analytics service's page tracker under the name that the code uses
// (com.event.analytics.PageTracker): no analytics service here,
// so each page or event is only written to the log.
package com.event.analytics;

import android.content.Context;
import android.util.Log;

public final class PageTracker {

	private static final String TAG = "PageTracker";

	private PageTracker() {
	}

	public static void trackEvent(Context context, String eventId) {
		Log.d(TAG, "event: " + eventId);
	}
}

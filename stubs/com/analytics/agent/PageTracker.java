// Stand-in for the analytics service's page tracker under the name that the code uses
// (com.analytics.agent.PageTracker): no analytics service here,
// so each page or event is only written to the log.
package com.analytics.agent;

import android.content.Context;

public class PageTracker extends com.analytics.tracker.PageTracker {

	protected PageTracker() {
	}

	public static void onPageResume(Context context) {
		onResume(context);
	}

	public static void onPagePause(Context context) {
		onPause(context);
	}
}

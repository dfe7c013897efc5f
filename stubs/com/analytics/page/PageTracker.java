// Stand-in for the analytics service's page tracker under the name that the code uses
// (com.analytics.page.PageTracker): no analytics service here,
// so each page or event is only written to the log.
package com.analytics.page;

import android.util.Log;

public class PageTracker extends com.analytics.agent.PageTracker {

	public static void setTrackingEnabled(boolean enabled) {
		Log.d("PageTracker", "tracking " + (enabled ? "on" : "off"));
	}
}

// Stand-in for the analytics service's agent (com.umeng.analytics.MobclickAgent): no analytics
// service here, so each page or event is only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause: " + context.getClass().getName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume: " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event: " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes, int value) {
		Log.d(TAG, "event: " + eventId + " " + attributes + " value " + value);
	}

	public static void setTrackingEnabled(boolean enabled) {
		Log.d(TAG, "tracking " + (enabled ? "on" : "off"));
	}
}

// Stand-in for the analytics service's page tracker under the name that the code uses
// (com.analytics.tracker.PageTracker): no analytics service here,
// so each page or event is only written to the log.
package com.analytics.tracker;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class PageTracker {

	private static final String TAG = "PageTracker";

	protected PageTracker() {
	}

	public static void onPageStart(Context context) {
		Log.d(TAG, "page start: " + context.getClass().getName());
	}

	public static void onPageEnd(Context context) {
		Log.d(TAG, "page end: " + context.getClass().getName());
	}

	public static void pageStart(Context context) {
		Log.d(TAG, "page start: " + context.getClass().getName());
	}

	public static void pageEnd(Context context) {
		Log.d(TAG, "page end: " + context.getClass().getName());
	}

	public static void trackResume(Context context) {
		Log.d(TAG, "resume: " + context.getClass().getName());
	}

	public static void trackPause(Context context) {
		Log.d(TAG, "pause: " + context.getClass().getName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause: " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event: " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes, int value) {
		Log.d(TAG, "event: " + eventId + " " + attributes + " value " + value);
	}
}

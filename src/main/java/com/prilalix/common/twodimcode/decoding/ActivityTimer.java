package com.prilalix.common.twodimcode.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Closes the scanner after five minutes without a scan, so the camera does not stay on. */
public final class ActivityTimer {

	private static final long INACTIVITY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public ActivityTimer(Activity activity) {
		finisher = activity::finish;
		onActivity();
	}

	/** Starts the five minutes again. */
	public void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}

// Stand-in for the map service's location client (com.baidu.location.LocationClient): no location
// service here. Once started, it reports to its listeners, on the main looper, the position given
// through setPosition(), stamped with the time; with none given, a result of type
// TypeCriteriaException (no basis for a fix). It reports every scan span, or once for a span below
// 1000 ms, until stopped.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private static BDLocation position;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation given = position;
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			BDLocation location;
			if (given == null) {
				location = new BDLocation(BDLocation.TypeCriteriaException).at(time);
			} else if (option.needAddress) {
				location = given.at(time);
			} else {
				location = new BDLocation(given.getLocType(), given.getLatitude(), given.getLongitude(),
						given.getRadius(), null, null, null, null).at(time);
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	/** The position that every client reports from now on; null for none. */
	public static void setPosition(BDLocation location) {
		position = location;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}
}

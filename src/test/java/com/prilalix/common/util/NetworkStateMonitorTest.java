package com.prilalix.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Network lost and back, broadcast as Android does, reaches the monitor's handler. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateMonitorTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	@Test
	public void lostWifiAndMobileAreTold() {
		List<Integer> messages = new ArrayList<Integer>();
		NetworkStateMonitor monitor = new NetworkStateMonitor(app, new Handler(Looper.getMainLooper(), message -> messages.add(message.what)));
		monitor.register();

		change(false, false);
		change(true, false);
		change(true, true);
		change(false, true);
		monitor.unregister();
		change(false, false);

		// 0 none, 1 wifi only, 2 mobile (with or without wifi); nothing after unregister.
		assertEquals(List.of(0, 1, 2, 2), messages);
	}

	private void change(boolean wifi, boolean mobile) {
		set(ConnectivityManager.TYPE_WIFI, wifi);
		set(ConnectivityManager.TYPE_MOBILE, mobile);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void set(int type, boolean connected) {
		shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}

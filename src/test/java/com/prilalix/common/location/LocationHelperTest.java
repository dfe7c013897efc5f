package com.prilalix.common.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LocationHelper tells the screen that asks when a result comes and when it is a usable fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final List<Integer> told = new ArrayList<Integer>();
	private final Handler screen = new Handler(Looper.getMainLooper(), message -> told.add(message.what));

	@Test
	public void fixIsKeptAndLocatingStops() {
		LocationClient.setPosition(new BDLocation(BDLocation.TypeNetWorkLocation, 39.9, 116.4, 30f, "北京市", "北京市",
				"东城区", "北京市东城区"));
		LocationHelper helper = LocationHelper.getInstance();

		helper.startLocation(app, screen);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(0, 1), told);
		assertEquals(39.9, helper.getLastLocation().getLatitude(), 1e-9);
		assertNull(helper.getClient());
	}

	@Test
	public void noFixKeepsLocating() {
		LocationClient.setPosition(null);
		LocationHelper helper = LocationHelper.getInstance();

		helper.startLocation(app, screen);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(0), told);
		assertEquals(BDLocation.TypeCriteriaException, helper.getLastLocation().getLocType());
		assertTrue(helper.getClient().isStarted());
		helper.stopLocation();
	}

	@Test
	public void eachStartStopsInFiveMinutesAlsoAfterAResult() {
		LocationClient.setPosition(null);
		// The first start, then one after its (failed) result: each gets its stop thread.
		for (int start = 0; start < 2; start++) {
			long stoppers = stopThreads();
			LocationHelper.getInstance().startLocation(app, screen);
			shadowOf(Looper.getMainLooper()).idle();
			LocationHelper.getInstance().stopLocation();
			assertEquals(stoppers + 1, stopThreads());
		}
	}

	private static long stopThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof LocationStopThread).count();
	}
}

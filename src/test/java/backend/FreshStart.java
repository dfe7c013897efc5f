package backend;

import android.bluetooth.BluetoothAdapter;

import com.android.volley.RequestQueue;
import com.prilalix.common.capture.ShutterSound;
import com.prilalix.common.location.LocationHelper;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.twodimcode.camera.QRCodeInit;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.userinfo.customer.ConversationBehaviorHandler;
import com.prilalix.userinfo.customer.CustomerServiceManager;
import com.prilalix.userinfo.customer.RongProviderManager;
import com.prilalix.userinfo.lock.manager.GestureLockManager;
import com.prilalix.userinfo.share.ShareManager;
import com.prilalix.xqd.MainActivity;
import com.prilalix.xqd.common.driver.QDDrveSo;
import com.prilalix.xqd.common.photoupload.dao.DaoProvider;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * For tests: each test is a fresh start of the app. Robolectric gives each test a new application
 * but keeps the classes of its sandbox, so the app's singletons would keep the context, request
 * queue, location client or card-reader driver of whichever earlier test made them, the progress dialog that an
 * earlier screen left held, and the splash's delay as a custom splash raised it; they are dropped, and the delay set back, before each test
 * (registered in META-INF/services).
 */
public final class FreshStart implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		// The earlier test's request queue is stopped with what it still holds, so that no late
		// reply of that test runs its listeners (which may cancel requests) in this one.
		RequestQueue queue = ReflectionHelpers.getStaticField(VolleyNetwork.class, "requestQueue");
		if (queue != null) {
			queue.cancelAll(request -> true);
			queue.stop();
		}
		for (Class<?> singleton : new Class<?>[] {VolleyNetwork.class, ShareManager.class, LocationHelper.class,
				DaoProvider.class, GestureLockManager.class, CustomerServiceManager.class, RongProviderManager.class,
				ConversationBehaviorHandler.class, QRCodeInit.class, ShutterSound.class, QDDrveSo.class}) {
			ReflectionHelpers.setStaticField(singleton, "instance", null);
		}
		ReflectionHelpers.setStaticField(DialogUtils.class, "progressDialog", null);
		ReflectionHelpers.setStaticField(MainActivity.class, "splashDelay", 2000);
		// An earlier test's reader threads may have made the Bluetooth adapter again after Robolectric's
		// reset, under that test's shadows: this test makes its own.
		ReflectionHelpers.setStaticField(BluetoothAdapter.class, "sAdapter", null);
	}
}

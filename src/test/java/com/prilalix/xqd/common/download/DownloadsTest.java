package com.prilalix.xqd.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import backend.Home;
import backend.PaymentServers;
import backend.Session;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.xqd.IndexActivity;
import com.prilalix.xqd.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The shell update that the stand-in offers, and the downloads from it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void signInOnMobileData() throws Exception {
		Session.signIn(app);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		ReflectionHelpers.setField(mobile, "mSubtypeName", "LTE");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
	}

	private IndexActivity home;

	/** The stand-in keeps what it holds for the whole run: later tests are offered no update. */
	@After
	public void noUpdateOffered() {
		synchronized (PaymentServers.store()) {
			PaymentServers.store().home.remove("shellUpdate");
		}
	}

	/** The update check at start stores the offer of type; the home screen then acts on it. */
	private AlertDialog offer(String type) throws Exception {
		synchronized (PaymentServers.store()) {
			PaymentServers.store().home.put("shellUpdate", new JSONObject().put("version", "9.9.9").put("type", type).put("tip", "9.9.9"));
		}
		Robolectric.buildActivity(MainActivity.class).create();
		Session.await(() -> type.equals(PrefsUtils.getStringPref(app, "update_type", "")));
		home = Robolectric.buildActivity(IndexActivity.class).setup().get();
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && "9.9.9".equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void forcedUpdateClosesTheAppWhenRefused() throws Exception {
		AlertDialog dialog = offer("2");
		assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void optionalUpdateOffWifiAsksAndStaysOpenWhenPutOff() throws Exception {
		AlertDialog dialog = offer("1");
		assertEquals("下次再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
	}

	/** On Wi-Fi an optional update downloads in the background: a break, then the rest from there. */
	@Test
	public void apkDownloadResumesAfterABreakAndOpensTheInstaller() throws Exception {
		cn.net.dacaishen.Start.onWifi();
		offer("1");
		Intent start = shadowOf(app).getNextStartedService();
		assertTrue(start.getBooleanExtra("onBackground", false));
		DownloadServiceAPK service = Robolectric.buildService(DownloadServiceAPK.class, start).create().get();
		synchronized (Home.ranges) {
			Home.ranges.clear();
		}
		Home.breakAt = 100000;
		service.onStartCommand(start, 0, 1);
		Session.await(() -> service.downloadError);

		service.onStartCommand(start, 0, 2);
		Session.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("file://" + start.getStringExtra("downloadApkSrcPath"), shadowOf(app).getNextStartedActivity().getDataString());
		synchronized (Home.ranges) {
			Home.ranges.removeIf(range -> !range.startsWith("/apk/"));
			assertEquals("[/apk/9.9.9.apk 0-99999, /apk/9.9.9.apk 100000-199999, /apk/9.9.9.apk 100000-199999, /apk/9.9.9.apk 200000-249999]",
					Home.ranges.toString());
		}
	}

	@Test
	public void apkWithAnotherMd5IsNotInstalled() throws Exception {
		String apk = new File(app.getCacheDir(), "update.apk").getPath();
		Intent start = new Intent(app, DownloadServiceAPK.class).putExtra("downloadApkSrcPath", apk)
				.putExtra("download_url", "https://update.example/apk/9.9.9.apk").putExtra("md5_shell", "0123456789abcdef0123456789abcdef");
		synchronized (PaymentServers.store()) {
			PaymentServers.store().home.put("shellUpdate", new JSONObject().put("version", "9.9.9").put("type", "1"));
		}
		DownloadServiceAPK service = Robolectric.buildService(DownloadServiceAPK.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		Session.await(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(250000, new File(apk).length());
		assertTrue(service.downloadError);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** An APK that the server no longer offers: the download ends as failed, and the service stops. */
	@Test
	public void apkThatTheServerNoLongerHasEndsAsFailed() throws Exception {
		Intent start = new Intent(app, DownloadServiceAPK.class).putExtra("downloadApkSrcPath", new File(app.getCacheDir(), "old.apk").getPath())
				.putExtra("download_url", "https://update.example/apk/9.9.8.apk").putExtra("md5_shell", "");
		DownloadServiceAPK service = Robolectric.buildService(DownloadServiceAPK.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		Session.await(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(service.downloadError);
	}

	@Test
	public void splashImageAndMposFirmwareDownloadTheSameWay() throws Exception {
		File splash = new File(app.getCacheDir(), "splash.png");
		DownloadServiceSplshScreen splashService = Robolectric.buildService(DownloadServiceSplshScreen.class).create().get();
		splashService.onStartCommand(new Intent().putExtra("splashscreenPath", splash.getPath())
				.putExtra("download_url", "http://resources.example/images/splash.png"), 0, 1);
		File g2 = new File(app.getCacheDir(), "G2V1.1.txt");
		DownloadServiceMposG2 g2Service = Robolectric.buildService(DownloadServiceMposG2.class).create().get();
		g2Service.onStartCommand(new Intent().putExtra("splashscreenPath", g2.getPath())
				.putExtra("download_url", "https://update.mpos.example/g2/G2V1.1.txt"), 0, 1);
		Session.await(() -> shadowOf(splashService).isStoppedBySelf() && shadowOf(g2Service).isStoppedBySelf());
		assertEquals("PNG", new String(Files.readAllBytes(splash.toPath()), 1, 3, "ISO-8859-1"));
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/backend/g2.txt")), Files.readAllBytes(g2.toPath()));
	}

	/** The system restarts the sticky services with no intent after it killed the process. */
	@Test
	public void splashAndFirmwareServicesRestartedWithoutAnIntentDownloadNothing() throws Exception {
		DownloadServiceSplshScreen splashService = Robolectric.buildService(DownloadServiceSplshScreen.class).create().get();
		DownloadServiceMposG2 g2Service = Robolectric.buildService(DownloadServiceMposG2.class).create().get();
		assertEquals(Service.START_STICKY, splashService.onStartCommand(null, 0, 1));
		assertEquals(Service.START_STICKY, g2Service.onStartCommand(null, 0, 1));
	}
}

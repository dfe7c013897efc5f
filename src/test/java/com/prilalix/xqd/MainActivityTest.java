package com.prilalix.xqd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.login.ui.LoginActivity;
import com.prilalix.xqd.common.download.DownloadServiceSplshScreen;
import com.prilalix.userinfo.login.ui.LoginCancelActivity;
import com.prilalix.widget.userguide.UserGiudeActivity;

import backend.PaymentServers;
import backend.Session;
import backend.Store;
import cn.net.dacaishen.R;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** The start: the splash routes by what is stored, to the guide, sign-in or the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void servers() throws Exception {
		PaymentServers.start();
	}

	@Test
	public void firstStartShowsTheGuideThenSignInOpensHome() throws Exception {
		MainActivity splash = splash();
		ShadowActivity.IntentForResult guide = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(UserGiudeActivity.class.getName(), next(splash));
		assertEquals(102, guide.requestCode);
		shadowOf(splash).receiveResult(guide.intent, Activity.RESULT_OK, null);
		Intent login = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) screen.findViewById(R.id.et_phone)).setText("13800000001");
		((EditText) screen.findViewById(R.id.et_pwd)).setText("test1234");
		screen.findViewById(R.id.btn_login).performClick();
		assertEquals(IndexActivity.class.getName(), next(screen));
		assertEquals("M100001", PrefsUtils.getStringPref(app, app.getString(R.string.user_code), ""));
		assertEquals("13800000001", PrefsUtils.getStringPref(app, app.getString(R.string.phone_no), ""));
	}

	@Test
	public void laterStartsGoHomeOrToTheStoredAccountsSignIn() throws Exception {
		Session.signIn(app);
		PrefsUtils.putBooleanPref(app, app.getString(R.string.guide_slide), false);
		// A merchant whose registration was seen unfinished is asked about again (接口_用户状态查询).
		PrefsUtils.putBooleanPref(app, "13800000001reg_done", true);
		assertEquals(IndexActivity.class.getName(), next(splash()));

		PrefsUtils.putStringPref(app, app.getString(R.string.user_ticket), "");
		assertEquals(LoginCancelActivity.class.getName(), next(splash()));
	}

	@Test
	public void registrationStillUnderReviewSendsTheNextStartToSignIn() throws Exception {
		Store.Account account = Session.signIn(app);
		PrefsUtils.putBooleanPref(app, app.getString(R.string.guide_slide), false);
		PrefsUtils.putBooleanPref(app, "13800000001reg_done", true);
		account.status = "审核中";
		try {
			assertEquals(LoginActivity.class.getName(), next(splash()));
		} finally {
			account.status = "注册完成";
		}
	}

	@Test
	public void splashImageThatTheStandInSchedulesIsDownloadedAndShownAtTheNextStart() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		JSONObject item = new JSONObject().put("id", "spring").put("startTime", String.valueOf(now - 60))
				.put("endTime", String.valueOf(now + 3600)).put("md5", "")
				.put("downloadUrl", "http://resources.example/images/spring.png");
		synchronized (PaymentServers.store()) {
			PaymentServers.store().splashList.put(item);
		}
		try {
			MainActivity first = splash();
			Intent[] download = new Intent[1];
			Session.await(() -> (download[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
			assertEquals(new File(first.getFilesDir(), "spring.png").getPath(), download[0].getStringExtra("splashscreenPath"));
			ServiceController<DownloadServiceSplshScreen> service = Robolectric.buildService(DownloadServiceSplshScreen.class, download[0]);
			service.create().startCommand(0, 1);
			Session.await(() -> shadowOf(service.get()).isStoppedBySelf());

			MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertTrue(next.findViewById(R.id.splash_linear).getBackground() instanceof BitmapDrawable);
		} finally {
			synchronized (PaymentServers.store()) {
				PaymentServers.store().splashList.remove(PaymentServers.store().splashList.length() - 1);
			}
		}
	}

	/** The splash, once its delay has passed. */
	private static MainActivity splash() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	static String next(Activity screen) throws InterruptedException {
		Intent[] started = new Intent[1];
		Session.await(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return started[0].getComponent().getClassName();
	}
}

package com.prilalix.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.lock.GestureVerifyActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The app's web pages: a link with its progress and errors, and the pages of the web part. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void linkLoadsWithProgressThenItsTitleAndShowsErrors() {
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
				.putExtra("url", "https://help.example/faq").putExtra("title", "帮助")).setup().get();
		WebView view = activity.findViewById(R.id.webview);
		View progress = activity.findViewById(R.id.progressBar1);
		ShadowWebView web = shadowOf(view);
		assertEquals("https://help.example/faq", web.getLastLoadedUrl());

		web.getWebChromeClient().onProgressChanged(view, 10);
		assertEquals("Loading...", activity.actionBar.getTitle());
		assertEquals(View.VISIBLE, progress.getVisibility());
		web.getWebViewClient().onPageFinished(view, "https://help.example/faq");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("帮助", activity.actionBar.getTitle());
		assertEquals(View.GONE, progress.getVisibility());

		web.getWebViewClient().onReceivedError(view, -2, "找不到服务器", "https://help.example/faq");
		assertEquals("找不到服务器", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPartPageIsNamedWithTheUserAndUnknownOnesAreRefused() {
		PrefsUtils.putStringPref(app, app.getString(R.string.user_code), "M100001");
		PrefsUtils.putStringPref(app, app.getString(R.string.phone_no), "13800000001");
		QDWebViewActivity about = Robolectric.buildActivity(QDWebViewActivity.class,
				new Intent(app, QDWebViewActivity.class).putExtra("webtype", 23).putExtra("params", "a=1&b")).setup().get();
		assertEquals("file:///android_asset/www/index.html?pageName=transferRecord&userAgent=M100001&userTicket="
				+ "&userName=&userPhone=13800000001&params=a%3D1%26b", page(about).getLastLoadedUrl());

		QDWebViewActivity none = Robolectric.buildActivity(QDWebViewActivity.class).setup().get();
		assertEquals("该功能未开通", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void screenOffLocksAWebPageWhileAGestureIsSet() {
		PrefsUtils.putStringPref(app, app.getString(R.string.phone_no), "13800000001");
		QDWebViewActivity activity = Robolectric.buildActivity(QDWebViewActivity.class,
				new Intent(app, QDWebViewActivity.class).putExtra("webtype", 16)).setup().get();
		activity.lockManager.clearLock(false);
		screenOff(activity);
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.lockManager.setGesturePassword("0124");
		screenOff(activity);
		assertEquals(GestureVerifyActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Screen off to the page's receiver, with the page as its context as Android gives it. */
	private void screenOff(QDWebViewActivity activity) {
		Intent off = new Intent(Intent.ACTION_SCREEN_OFF);
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(off)) {
			if (receiver instanceof ScreenReceiver) {
				receiver.onReceive(activity, off);
			}
		}
	}

	private static ShadowWebView page(QDWebViewActivity activity) {
		return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
	}
}

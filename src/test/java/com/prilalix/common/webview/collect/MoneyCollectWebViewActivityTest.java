package com.prilalix.common.webview.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.mpos.MposConnectActivity;
import com.prilalix.index.qrcpay.PayRun;
import com.prilalix.index.swipe.SwipeCardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Money collection: the page loads from the stand-in, and its card payment request is carried out. */
@RunWith(RobolectricTestRunner.class)
public class MoneyCollectWebViewActivityTest {

	@Test
	public void pageAsksForACardPaymentOfItsAmount() throws Exception {
		PayRun.signIn();
		String ticket = PrefsUtils.getStringPref(RuntimeEnvironment.getApplication(), "user_ticket", "");
		PrefsUtils.putStringPref(RuntimeEnvironment.getApplication(), "bind_deivce_defaultM100001", "小精灵,SN0001");
		MoneyCollectWebViewActivity activity = Robolectric.setupActivity(MoneyCollectWebViewActivity.class);
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv_view_nanjing));
		String url = web.getLastLoadedUrl();
		assertEquals("https://www.capital.example/CapitalController/index?agentNo=M100001&channel=dcs&userTicket="
				+ ticket + "&platform=android", url);
		String page = PayRun.open(url);
		int start = page.indexOf("归集单号 ") + 5;
		String order = page.substring(start, page.indexOf('<', start));
		assertTrue(page, page.contains("gopay.index('" + order + "'"));

		((MoneyCollectWebViewActivity.PayJsInterface) web.getJavascriptInterface("gopay")).index(order, "500.00");
		Intent swipe = shadowOf(activity).getNextStartedActivity();
		assertEquals(SwipeCardActivity.class.getName(), swipe.getComponent().getClassName());
		JSONObject request = new JSONObject(swipe.getStringExtra("requestStr"));
		assertEquals("500.00", request.getString("payMoney"));
		assertEquals("{data phoneorder=(" + order + ") ordertype=(zijinguiji) /}", request.getString("addInfo"));

		// The swipe screen switches to the MPOS reader, which then reports the payment failed.
		shadowOf(activity).receiveResult(swipe, Activity.RESULT_OK, new Intent().putExtra("change", "mpos"));
		Intent mpos = shadowOf(activity).getNextStartedActivity();
		assertEquals(MposConnectActivity.class.getName(), mpos.getComponent().getClassName());
		assertEquals(swipe.getStringExtra("requestStr"), mpos.getStringExtra("requestStr"));
		shadowOf(activity).receiveResult(mpos, Activity.RESULT_OK,
				new Intent().putExtra("response", "{\"rescode\":\"0\",\"resmsg\":\"交易失败\"}"));
		assertEquals("交易失败", ShadowToast.getTextOfLatestToast());

		// A link to another site opens outside, away from the page's payment interface.
		WebView view = activity.findViewById(R.id.wv_view_nanjing);
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example/news"));
		Intent outside = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://www.example/news", outside.getAction() + " " + outside.getDataString());
		assertEquals(url, web.getLastLoadedUrl());
	}
}

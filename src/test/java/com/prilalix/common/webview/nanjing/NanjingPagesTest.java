package com.prilalix.common.webview.nanjing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.Constants;
import com.prilalix.index.qrcpay.PayRun;

import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The water-borrowing, small-loan and fund pages: each loads from the stand-in at the address the code
 * builds with the merchant's data, and what the page asks of the app through its JavaScript
 * interface is carried out. (Robolectric's web view runs no script: the test makes the page's calls.)
 */
@RunWith(RobolectricTestRunner.class)
public class NanjingPagesTest {

	@Before
	public void signIn() throws Exception {
		PayRun.signIn();
	}

	private static ShadowWebView web(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview));
	}

	@Test
	public void waterPageTakesTheIdPhotoAndCallsTheService() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NanjingWaterBorrowedActivity activity = Robolectric.setupActivity(NanjingWaterBorrowedActivity.class);
		String url = web(activity).getLastLoadedUrl();
		assertEquals("https://loan-service.example/ygylserver/ygyl/html/agreement.html?userID=M100001&channel=2", url);
		String page = PayRun.open(url);
		assertTrue(page, page.contains("测试商户（M100001）") && page.contains("demo.getIDPhotoFrontFromAndroid()"));

		NanjingWaterBorrowedActivity.PhotoJsInterface demo =
				(NanjingWaterBorrowedActivity.PhotoJsInterface) web(activity).getJavascriptInterface("demo");
		demo.getIDPhotoFrontFromAndroid();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(web(activity).getLastLoadedUrl().startsWith("javascript:setIDPhotoFront('data:image/JPEG;base64,"));

		demo.callService("4008000000");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4008000000"), dial.getData());
	}

	/** A camera photo too large for the page as PNG is made smaller and still reaches the page. */
	@Test
	public void largePhotoReachesTheWaterPage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NanjingWaterBorrowedActivity activity = Robolectric.setupActivity(NanjingWaterBorrowedActivity.class);
		((NanjingWaterBorrowedActivity.PhotoJsInterface) web(activity).getJavascriptInterface("demo"))
				.getOutsidePhotoFromAndroid();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		Random random = new Random(1);
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) {
				photo.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
			}
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(web(activity).getLastLoadedUrl().startsWith("javascript:setOutsidePhoto('data:image/JPEG;base64,"));
	}

	@Test
	public void loanPageOpensTheMerchantsHomeAndGoesBack() throws Exception {
		String[] reply = new String[1];
		VolleyNetwork network = VolleyNetwork.getInstance(RuntimeEnvironment.getApplication(), "ssd");
		network.setBaseUrl(Constants.apiUrl);
		network.sendRequest(ParamBuilder.getSmallLoanMerchantParam("M100001", ticket()),
				response -> reply[0] = (String) response, error -> reply[0] = "{}");
		PayRun.waitFor(() -> reply[0] != null);
		String params = new JSONObject(reply[0]).getString("URL");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NanjingSSDActivity.class).putExtra("params", params);
		NanjingSSDActivity activity = Robolectric.buildActivity(NanjingSSDActivity.class, intent).setup().get();
		String url = web(activity).getLastLoadedUrl();
		assertEquals("https://loan.example/phone/gu.php?os=android&backurl=&version=2&url=" + params, url);
		String home = "https://loan.example/phone/index.html?agentNo=M100001";
		assertTrue(PayRun.open(url).contains(home));
		assertTrue(PayRun.open(home).contains("测试商户（M100001）"));

		web(activity).getWebViewClient().onPageFinished((WebView) activity.findViewById(R.id.webview), home);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fundPageSharesAndExits() throws Exception {
		NanJingWebViewActivity activity = Robolectric.setupActivity(NanJingWebViewActivity.class);
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv_view_nanjing));
		String url = web.getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://fund.example/PAFundServer/t_enter.do?agentNo=M100001&source=dcs&token="
				+ ticket() + "&platform=android&rand="));
		String page = PayRun.open(url);
		int start = page.indexOf("share.shareMessage('") + 20;
		String share = page.substring(start, page.indexOf("')", start)).replace("&quot;", "\"");
		assertTrue(share, share.contains("测试商户邀您理财"));

		((NanJingWebViewActivity.ShareJsInterface) web.getJavascriptInterface("share")).shareMessage(share);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((NanJingWebViewActivity.LogoutJsInterface) web.getJavascriptInterface("logout")).exitWebView();
		assertTrue(activity.isFinishing());
	}

	/** The page calls the share bridge on the web view's own thread, not the screen's: the share dialog still shows. */
	@Test
	public void fundPageSharesFromTheBridgeThread() throws Exception {
		NanJingWebViewActivity activity = Robolectric.setupActivity(NanJingWebViewActivity.class);
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv_view_nanjing));
		Thread bridge = new Thread(() -> ((NanJingWebViewActivity.ShareJsInterface) web.getJavascriptInterface("share"))
				.shareMessage("{\"content\":\"c\",\"url\":\"https://fund.example/\",\"title\":\"t\",\"img\":\"\"}"));
		bridge.start();
		bridge.join();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String ticket() {
		return com.prilalix.common.util.PrefsUtils.getStringPref(RuntimeEnvironment.getApplication(), "user_ticket", "");
	}
}

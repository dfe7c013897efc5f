package com.prilalix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import backend.Session;
import backend.TestSession;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDCordovaWebViewActivity;
import com.prilalix.index.mpos.MposConnectActivity;
import com.prilalix.index.swipe.ConsumeSucRsultActivity;
import com.prilalix.index.swipe.InputPasswordActivity;
import com.prilalix.index.swipe.ReceiptPhoneNumActivity;
import com.prilalix.index.swipe.SwipeCardActivity;
import com.prilalix.userinfo.login.ui.LoginActivity;
import com.prilalix.userinfo.salesamount.activity.SalesAmountActivity;
import com.prilalix.xqd.IndexActivity;
import com.prilalix.xqd.common.bean.RequestInfo;
import com.prilalix.xqd.common.driver.QDDrveSo;
import com.prilalix.xqd.common.photoupload.activity.PhotoActivityV2;
import com.prilalix.xqd.common.sign.SignActivity;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Each plug-in action called as the page calls it (cordova.exec through config.xml), and its answer. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private String code;
	private QDCordovaWebViewActivity page;
	private ShadowWebView web;

	@Before
	public void openPage() throws Exception {
		TestSession.signIn();
		code = PrefsUtils.getStringPref(app, app.getString(R.string.user_code), "");
		page = Robolectric.buildActivity(QDCordovaWebViewActivity.class,
				new Intent(app, QDCordovaWebViewActivity.class).putExtra("url", "file:///android_asset/www/index.html"))
				.setup().get();
		web = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0));
	}

	private void exec(String service, String action, String args) {
		((CordovaActivity.Bridge) web.getJavascriptInterface("cordovaNative")).exec(service, action, "id", args);
	}

	/** The page's last callback: success (true) or error (false), the message, and whether it is kept. */
	private String answer() {
		String js = web.getLastEvaluatedJavascript();
		return js.substring(js.indexOf("\"id\",") + 5, js.length() - 2);
	}

	private JSONObject answerObject() throws Exception {
		String answer = answer();
		return new JSONObject(answer.substring(answer.indexOf('{'), answer.lastIndexOf('}') + 1));
	}

	@Test
	public void transferStartsOnTheBoundMposAndAnswersItsResult() throws Exception {
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + code, "mpos,SN0001");
		exec("PaymentPlugin", "transferv2", "[{\"payMoney\":\"1003.00\",\"addInfo\":\"order 77\","
				+ "\"displayInfo\":[{\"content\":\"转账\"}],\"transferPayeeName\":\"张三\",\"payeeCardno\":\"6222020000000001\","
				+ "\"transferMoney\":\"1000.00\",\"payerPhone\":\"13800000001\",\"payerName\":\"李四\","
				+ "\"payeeBankname\":\"工商银行\",\"transferSpeed\":\"1\"}]");
		Intent mpos = shadowOf(page).getNextStartedActivity();
		assertEquals(MposConnectActivity.class.getName(), mpos.getComponent().getClassName());
		assertEquals(607, mpos.getIntExtra("reqType", 0));
		assertEquals("{\"addInfo\":\"order 77\",\"payMoney\":\"1003.00\",\"serviceType\":\"转账\"}",
				mpos.getStringExtra("requestStr"));
		RequestInfo bean = (RequestInfo) mpos.getSerializableExtra("bean");
		assertEquals("张三 6222020000000001 1000.00 ", bean.getPayeeName() + " " + bean.getPayeeAccount() + " "
				+ bean.getTransferAmount() + " " + bean.getFee());

		shadowOf(page).receiveResult(mpos, Activity.RESULT_OK,
				new Intent().putExtra("response", "{\"rescode\":\"1\",\"resmsg\":\"交易成功\"}"));
		assertTrue(answer(), answer().startsWith("true,"));
		assertEquals("1 交易成功", answerObject().getString("_code") + " " + answerObject().getString("_message"));
	}

	/**
	 * A transfer from the page on the audio-jack reader: swiped, the PIN typed, the page answered in
	 * its form; then the receipt's phone number and the signature, uploaded as the swipe reader's.
	 */
	@Test
	public void transferOnTheSwipeReaderAnswersThePageAndUploadsItsSignature() throws Exception {
		cn.net.dacaishen.Start.onWifi();
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + code, "小精灵,2126000001");
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		System.setProperty("reader.track", "6222020200112233445=49121010000000000");
		exec("PaymentPlugin", "transferv2", "[{\"payMoney\":\"102.00\",\"addInfo\":\"order 78\","
				+ "\"displayInfo\":[{\"content\":\"转账\"}],\"transferPayeeName\":\"张三\",\"payeeCardno\":\"6222020000000001\","
				+ "\"transferMoney\":\"100.00\",\"fee\":\"2.00\",\"payerPhone\":\"13800000001\",\"payerName\":\"李四\","
				+ "\"payeeBankname\":\"工商银行\",\"transferSpeed\":\"1\"}]");
		Intent toSwipe = shadowOf(page).getNextStartedActivityForResult().intent;
		ActivityController<SwipeCardActivity> swipe = Robolectric.buildActivity(SwipeCardActivity.class, toSwipe).setup();
		Session.await(() -> shadowOf(swipe.get()).peekNextStartedActivityForResult() != null);
		Intent toPin = shadowOf(swipe.get()).getNextStartedActivityForResult().intent;
		InputPasswordActivity pin = Robolectric.buildActivity(InputPasswordActivity.class, toPin).setup().get();
		for (char digit : "123456".toCharArray()) {
			pin.findViewById(R.id.class.getField("btn_" + digit).getInt(null)).performClick();
		}
		pin.findViewById(R.id.btn_submit).performClick();
		Intent toPhone = Session.awaitStarted(page, ReceiptPhoneNumActivity.class);
		shadowOf(swipe.get()).receiveResult(toPin, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
		shadowOf(page).receiveResult(toSwipe, Activity.RESULT_OK, shadowOf(swipe.get()).getResultIntent());
		JSONObject answer = answerObject();
		assertEquals("1 100.00 102.00", answer.getString("_code") + " " + answer.getString("transfermoney") + " "
				+ answer.getString("paymoney"));
		swipe.pause().stop().destroy();
		Session.await(() -> QDDrveSo.instance == null);

		ReceiptPhoneNumActivity phone = Robolectric.buildActivity(ReceiptPhoneNumActivity.class, toPhone).setup().get();
		for (char digit : "13900000002".toCharArray()) {
			phone.findViewById(R.id.class.getField("btn_" + digit).getInt(null)).performClick();
		}
		phone.findViewById(R.id.btn_submit).performClick();
		Session.sign(Session.awaitStarted(page, SignActivity.class));
		Activity success = Robolectric.buildActivity(ConsumeSucRsultActivity.class,
				Session.awaitStarted(page, ConsumeSucRsultActivity.class)).setup().get();
		success.findViewById(R.id.btn_submit).performClick();
		// Uploaded (a refused upload asks to retry): home.
		Session.awaitStarted(page, IndexActivity.class);
	}

	@Test
	public void cardPaymentSwitchedToMposThenCancelledAnswersCodeZero() throws Exception {
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + code, "小精灵,SN0001");
		exec("PaymentPlugin", "pay", "[{\"payMoney\":\"20.00\",\"addInfo\":\"o1\",\"displayInfo\":[{\"content\":\"缴费\"}]}]");
		Intent swipe = shadowOf(page).getNextStartedActivity();
		assertEquals(SwipeCardActivity.class.getName(), swipe.getComponent().getClassName());
		assertEquals(610, swipe.getIntExtra("reqType", 0));

		// The swipe screen asks for the MPOS reader instead: the same request goes there.
		shadowOf(page).receiveResult(swipe, Activity.RESULT_OK, new Intent().putExtra("change", "mpos"));
		Intent mpos = shadowOf(page).getNextStartedActivity();
		assertEquals(MposConnectActivity.class.getName(), mpos.getComponent().getClassName());
		assertEquals(swipe.getStringExtra("requestStr"), mpos.getStringExtra("requestStr"));
		assertEquals(null, web.getLastEvaluatedJavascript());

		shadowOf(page).receiveResult(mpos, Activity.RESULT_CANCELED, null);
		assertEquals("0", answerObject().getString("_code"));
	}

	@Test
	public void cardPaymentWithNoBoundDeviceIsAnsweredWithAnError() {
		exec("PaymentPlugin", "pay", "[{\"payMoney\":\"20.00\",\"addInfo\":\"o1\",\"displayInfo\":[{\"content\":\"缴费\"}]}]");
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		assertTrue(answer(), answer().startsWith("false,"));
	}

	@Test
	public void photoTaskIsCreatedOnTheBackendThenItsPhotosOpen() throws Exception {
		String request = "[{\"groupGid\":\"%s\",\"agentno\":\"" + code
				+ "\",\"numberSequence\":\"1\",\"callType\":\"%s\"}]";
		exec("PhotoUploadPlugin", "photo", String.format(request, "", "小财神注册"));
		Session.await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent photos = shadowOf(page).getNextStartedActivity();
		assertEquals(PhotoActivityV2.class.getName(), photos.getComponent().getClassName());
		String gid = photos.getStringExtra("group_gid");
		// The page hears the group at once and keeps listening for its progress.
		assertEquals("true,{\"groupGid\":\"" + gid + "\",\"actionType\":\"\",\"uploadComplete\":false},true", answer());

		// Asked again for that group, the stored task opens without a new one.
		exec("PhotoUploadPlugin", "photo", String.format(request, gid, "小财神注册"));
		assertEquals(gid, shadowOf(page).getNextStartedActivity().getStringExtra("group_gid"));
		exec("PhotoUploadPlugin", "checkUploadStatus", "[{\"groupGid\":\"" + gid + "\"}]");
		assertEquals("fail", answerObject().getString("status"));

		exec("PhotoUploadPlugin", "photo", String.format(request, "", "开户"));
		Session.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("不支持的调用类型", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userDataAndStateAreRead() throws Exception {
		exec("RootPlugin", "md5", "[{\"data\":\"abc\"}]");
		String md5 = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest("abcYOUR_MD5_SALT".getBytes())));
		assertEquals(md5, answerObject().getString("data"));
		exec("RootPlugin", "channels", "[]");
		assertEquals("cn.net.dacaishen", answerObject().getString("channels"));

		exec("RootPlugin", "regSucc", "[{\"userAgent\":\"M2\",\"userTicket\":\"T2\",\"userPhone\":\"13900000002\","
				+ "\"userName\":\"王五\"}]");
		assertEquals("M2 T2 王五", PrefsUtils.getStringPref(app, app.getString(R.string.user_code), "") + " "
				+ PrefsUtils.getStringPref(app, app.getString(R.string.user_ticket), "") + " "
				+ PrefsUtils.getStringPref(app, app.getString(R.string.user_name), ""));
		assertTrue(page.isFinishing());
	}

	@Test
	public void upgradeKeepsTheUserAndOpensTheSalesAmountWithItsState() throws Exception {
		String ticket = PrefsUtils.getStringPref(app, app.getString(R.string.user_ticket), "");
		exec("RootPlugin", "upLevel", "[{\"userAgent\":\"" + code + "\",\"userTicket\":\"" + ticket
				+ "\",\"userPhone\":\"13800000001\",\"userName\":\"张三\"}]");
		Session.await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent sales = shadowOf(page).getNextStartedActivity();
		assertEquals(SalesAmountActivity.class.getName(), sales.getComponent().getClassName());
		assertEquals(code + " " + ticket, sales.getStringExtra("agentno") + " " + sales.getStringExtra("userticket"));
		assertEquals("1", new JSONObject(sales.getStringExtra("resultJson")).getString("结果"));
		assertEquals("张三", PrefsUtils.getStringPref(app, app.getString(R.string.user_name), ""));
		assertTrue(page.isFinishing());
	}

	@Test
	public void signatureFromThePadIsAnswered() throws Exception {
		exec("RootPlugin", "sign", "[]");
		Intent toSign = shadowOf(page).getNextStartedActivity();
		SignActivity sign = Session.sign(toSign);
		assertEquals(null, shadowOf(sign).getNextStartedActivity());

		shadowOf(page).receiveResult(toSign, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
		JSONObject signed = answerObject();
		assertEquals("1", signed.getString("_code"));
		assertTrue(signed.getString("base64img").startsWith("iVBORw0KGgo"));
		assertEquals(signed.getString("usersignature"), signed.getString("base64img"));
	}

	@Test
	public void backendAddressIsGivenToThePage() {
		exec("ShellNetProxy", "available_url", "[]");
		assertEquals("true," + JSONObject.quote(com.prilalix.common.util.Constants.apiUrl) + ",false", answer());
	}

	@Test
	public void closeFinishesThePageAndLoginTimeoutGoesToLogin() {
		exec("WebViewPlugin", "loginTimeoutClose", "[]");
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", PrefsUtils.getStringPref(app, app.getString(R.string.user_ticket), ""));
		assertTrue(page.isFinishing());
		assertEquals("true,undefined,false", answer());
	}

	@Test
	public void unknownActionsAreRefused() {
		for (String service : new String[] {"RootPlugin", "UtilPlugin", "PaymentPlugin", "PhotoUploadPlugin",
				"ShellNetProxy", "WebViewPlugin"}) {
			exec(service, "format", "[]");
			assertTrue(service + ": " + answer(), answer().startsWith("false,"));
		}
	}
}

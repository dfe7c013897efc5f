package com.prilalix.index.bmfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.cache.CacheManager;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.qrcpay.PayRun;
import com.prilalix.index.mpos.MposConnectActivity;
import com.prilalix.index.swipe.SwipeCardActivity;

import backend.TestSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Paying a bill: kind, company and account, the amount due from the stand-in, then the card payment. */
@RunWith(RobolectricTestRunner.class)
public class ConvenienceActivityTest {

	/** Signs in and caches the water companies as CacheManager fetches and stores them. */
	@Before
	public void signIn() throws Exception {
		PayRun.signIn();
		CacheManager.getCacheData(RuntimeEnvironment.getApplication(), "water");
	}

	/** Opens the bill screen for the water companies of Nanjing, with the account number typed in. */
	private PublicPayActivity waterBillOf(String account) throws Exception {
		ConvenienceActivity home = Robolectric.setupActivity(ConvenienceActivity.class);
		home.findViewById(R.id.btn_water_bill).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		PublicPayActivity bill = Robolectric.buildActivity(PublicPayActivity.class, next).setup().get();
		bill.findViewById(R.id.btn_select_city).performClick();
		AlertDialog cityDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ShadowAlertDialog cities = shadowOf(cityDialog);
		cities.clickOnItem(java.util.Arrays.asList(cities.getItems()).indexOf("南京"));
		assertEquals("南京水务集团", ((TextView) bill.findViewById(R.id.btn_select_company)).getText().toString());
		((EditText) bill.findViewById(R.id.input_number)).setText(account);
		bill.findViewById(R.id.btn_next).performClick();
		PayRun.waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null
				|| ShadowDialog.getLatestDialog() != cityDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return bill;
	}

	private static String message() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static String text(View view) {
		StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	@Test
	public void billDueIsShownAndPaidByCardWithItsOrder() throws Exception {
		PrefsUtils.putStringPref(RuntimeEnvironment.getApplication(), "bind_deivce_defaultM100001", "小精灵,SN0001");
		PublicPayActivity bill = waterBillOf("3200118866");
		Intent preview = shadowOf(bill).getNextStartedActivity();
		// Android hands a result back only to a request code of 0 or more; startActivity passes -1.
		assertTrue(shadowOf(bill).getNextStartedActivityForResult().requestCode >= 0);
		PublicPayOrderPreviewActivity order = Robolectric.buildActivity(PublicPayOrderPreviewActivity.class, preview)
				.setup().get();
		String shown = text(order.findViewById(R.id.despayPanel));
		assertTrue(shown, shown.contains("缴费单编号:3200118866") && shown.contains("用户姓名:王小明")
				&& shown.contains("欠费金额:86.50元"));

		order.findViewById(R.id.btnSubmit).performClick();
		PayRun.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent swipe = shadowOf(order).getNextStartedActivity();
		assertEquals(SwipeCardActivity.class.getName(), swipe.getComponent().getClassName());
		assertEquals(610, swipe.getIntExtra("reqType", 0));
		JSONObject request = new JSONObject(swipe.getStringExtra("requestStr"));
		assertEquals("86.50", request.getString("payMoney"));
		assertEquals("水费", request.getString("serviceType"));
		assertEquals("{data phoneorder=(" + order.orderNo + ") ordertype=(water) /}", request.getString("addInfo"));

		// The swipe screen switches to the MPOS reader: the same order goes there.
		shadowOf(order).receiveResult(swipe, Activity.RESULT_OK, new Intent().putExtra("change", "mpos"));
		Intent mpos = shadowOf(order).getNextStartedActivity();
		assertEquals(MposConnectActivity.class.getName(), mpos.getComponent().getClassName());
		assertEquals(swipe.getStringExtra("requestStr"), mpos.getStringExtra("requestStr"));

		// The reader's payment closes the order screen, and the bill screen passes it back and closes too.
		shadowOf(order).receiveResult(mpos, Activity.RESULT_OK, new Intent().putExtra("response", "{\"rescode\":1}"));
		shadowOf(bill).receiveResult(preview, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
		assertTrue(bill.isFinishing());
		assertEquals(88, shadowOf(bill).getResultCode());
	}

	/** The kind's 业务介绍 opens its detail screen in the app's own task. */
	@Test
	public void businessIntroductionOpensTheDetail() throws Exception {
		ConvenienceActivity home = Robolectric.setupActivity(ConvenienceActivity.class);
		home.findViewById(R.id.btn_water_bill).performClick();
		PublicPayActivity bill = Robolectric.buildActivity(PublicPayActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		TestSession.reportTask(bill);
		bill.findViewById(R.id.btn_function_detail).performClick();
		PayDetailActivity detail = Robolectric.buildActivity(PayDetailActivity.class, shadowOf(bill).getNextStartedActivity())
				.setup().get();
		assertEquals("水费业务介绍", detail.getIntent().getStringExtra("title"));
	}

	/** Kept water companies that are not JSON are dropped at the first tap, so the next tap fetches and opens them. */
	@Test
	public void unreadableKeptCompaniesAreFetchedAgain() throws Exception {
		PrefsUtils.putStringPref(RuntimeEnvironment.getApplication(), "water", "{\"结果\"");
		ConvenienceActivity home = Robolectric.setupActivity(ConvenienceActivity.class);
		home.findViewById(R.id.btn_water_bill).performClick();
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.btn_water_bill).performClick();
		assertEquals(PublicPayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownAccountShowsTheReason() throws Exception {
		waterBillOf("1234");
		assertEquals("未查询到该户号：1234", message());
	}

	@Test
	public void emptyAccountIsRefused() throws Exception {
		PublicPayActivity bill = waterBillOf("");
		assertEquals("请输入缴费单号", message());
		assertEquals(null, shadowOf(bill).getNextStartedActivity());
	}
}

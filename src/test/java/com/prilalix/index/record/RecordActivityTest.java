package com.prilalix.index.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.webview.QDWebViewActivity;

import backend.Session;
import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The records screen: what the stand-in holds, a page at a time, narrowed by kind and by dates. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

	private Store.Account account;

	@Before
	public void signIn() throws Exception {
		account = Session.signIn(RuntimeEnvironment.getApplication());
	}

	private int stored(String kind) {
		synchronized (backend.PaymentServers.store()) {
			int count = 0;
			for (Store.Transaction transaction : backend.PaymentServers.store().transactions) {
				count += transaction.account.equals(account.code) && (kind == null || transaction.kind.equals(kind)) ? 1 : 0;
			}
			return count;
		}
	}

	private void add(String kind, String device, int times) {
		synchronized (backend.PaymentServers.store()) {
			for (int i = 0; i < times; i++) {
				backend.PaymentServers.store().addTransaction(account.code, kind, device, "12.50", "交易成功");
			}
		}
	}

	private static void filter(RecordActivity screen, int rowId) throws InterruptedException {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		ShadowToast.reset();
		View empty = screen.findViewById(R.id.iv_service_no_msg);
		screen.swipeContainer.setVisibility(View.GONE);
		empty.setVisibility(View.GONE);
		screen.filterPopup.getContentView().findViewById(rowId).performClick();
		Session.await(() -> screen.swipeContainer.getVisibility() == View.VISIBLE
				|| empty.getVisibility() == View.VISIBLE || ShadowToast.getLatestToast() != null);
	}

	/** Picks a day on the calendar that the date button opens, after turning the month. */
	private static void pickDay(RecordActivity screen, View dateButton, int months, String day) {
		dateButton.performClick();
		PopupWindow calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup root = (ViewGroup) calendar.getContentView();
		ViewGroup header = (ViewGroup) root.getChildAt(0);
		for (int i = 0; i < Math.abs(months); i++) {
			header.getChildAt(months < 0 ? 0 : 2).performClick();
		}
		ViewGroup days = (ViewGroup) root.getChildAt(1);
		for (int i = 7; i < days.getChildCount(); i++) {
			if (day.equals(((TextView) days.getChildAt(i)).getText().toString())) {
				days.getChildAt(i).performClick();
				return;
			}
		}
	}

	@Test
	public void listsPagesRefreshesAndOpensTheDetail() throws Exception {
		add("订单号付款", "小精灵", 1);
		add("提现", "", Math.max(0, 11 - stored(null)));
		RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
		Session.await(() -> screen.swipeContainer.getVisibility() == View.VISIBLE);
		assertEquals(10, screen.dealList.size());

		screen.listView.onScroll(screen.listView, 0, 11, 11);
		screen.listView.onScrollStateChanged(screen.listView, 0);
		Session.await(() -> screen.dealList.size() > 10);
		assertEquals(Math.min(20, stored(null)), screen.dealList.size());

		add("订单号付款", "小精灵", 1);
		screen.onRefresh();
		Session.await(() -> screen.dealList.size() == 10);
		assertEquals("订单号付款", screen.dealList.get(0).getDealType());

		shadowOf(screen.listView).performItemClick(0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(QDWebViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(29, detail.getIntExtra("webtype", 0));
		assertEquals(screen.dealList.get(0).getParams(), detail.getStringExtra("params"));

		// The detail is the web part's page, an asset of the app, given the merchant and the record.
		QDWebViewActivity page = Robolectric.buildActivity(QDWebViewActivity.class, detail).setup().get();
		String url = shadowOf((android.webkit.WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0))
				.getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/www/index.html?pageName=receiptRecord&userAgent=" + account.code + "&"));
		assertTrue(url, url.endsWith("&params=" + java.net.URLEncoder.encode(screen.dealList.get(0).getParams(), "UTF-8")));
		page.getAssets().open("www/index.html").close();
	}

	@Test
	public void kindAndDatesNarrowTheListAndAnEndBeforeTheStartIsRefused() throws Exception {
		add("提现", "", 1);
		add("订单号付款", "MPOS", 1);
		RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
		Session.await(() -> screen.swipeContainer.getVisibility() == View.VISIBLE);

		filter(screen, R.id.rl_record_filter_dealtype_withdraw);
		for (int i = 0; i < screen.dealList.size(); i++) {
			assertEquals("提现", screen.dealList.get(i).getDealType());
		}
		assertTrue(((TextView) screen.findViewById(R.id.tv_record_filter_string)).getText().toString()
				.startsWith("筛选条件：提现（"));

		pickDay(screen, screen.timeBeforeButton, 0, "1");
		pickDay(screen, screen.timeAfterButton, -4, "1");
		filter(screen, R.id.btn_record_filter_all);
		assertEquals("时间范围不正确，请重新输入", ShadowToast.getTextOfLatestToast());

		pickDay(screen, screen.timeAfterButton, 2, "1");
		assertTrue(screen.timeBefore.compareTo(screen.timeAfter) < 0);
		filter(screen, R.id.btn_record_filter_all);
		Session.await(() -> screen.findViewById(R.id.iv_service_no_msg).getVisibility() == View.VISIBLE);
		assertFalse(screen.swipeContainer.getVisibility() == View.VISIBLE);
	}
}

package com.prilalix.userinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.util.PrefsUtils;

import backend.Session;
import backend.Store;
import backend.TestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bound devices listed from the stand-in: detail, default, unbinding, switching, adding. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {

	private Context app;
	private Store.Account account;

	@Before
	public void bindTwo() throws Exception {
		app = RuntimeEnvironment.getApplication();
		account = Session.signIn(app);
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + account.code, "");
		PrefsUtils.putStringPref(app, app.getString(R.string.device_response) + account.code, "");
		TestSession.send(ParamBuilder.getDeviceBindParam(account.code, account.ticket, "MP0001", "mpos", "", "1"));
		TestSession.send(ParamBuilder.getDeviceBindParam(account.code, account.ticket, "XJ0002", "小精灵", "", "1"));
	}

	private static View row(LinearLayout list, String number) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (number.equals(((TextView) row.findViewById(R.id.tv_device_bind_number)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static void choose(View row, int item) throws InterruptedException {
		ShadowDialog.reset();
		row.performClick();
		AlertDialog items = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(items).clickOnItem(item);
		items.dismiss();
	}

	@Test
	public void listsOpensTheDetailSetsTheDefaultAndUnbinds() throws Exception {
		DeviceBindActivity screen = Robolectric.buildActivity(DeviceBindActivity.class).setup().get();
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.ll_device_bind_list);
		Session.await(() -> row(list, "MP0001") != null && row(list, "XJ0002") != null);
		assertEquals("mPOS", ((TextView) row(list, "MP0001").findViewById(R.id.tv_device_bind_title)).getText().toString());

		choose(row(list, "MP0001"), 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(MPOSDetailActivity.class.getName(), detail.getComponent().getClassName());
		MPOSDetailActivity shown = Robolectric.buildActivity(MPOSDetailActivity.class, detail).setup().get();
		TextView text = (TextView) shown.findViewById(R.id.tv_device_bind_detail);
		Session.await(() -> text.getText().toString().startsWith("设备类型：mpos\n设备编号：MP0001\n绑定时间："));

		choose(row(list, "XJ0002"), 1);
		assertEquals("小精灵,XJ0002", PrefsUtils.getStringPref(app, app.getString(R.string.bind_deivce_default) + account.code, ""));
		assertEquals(View.VISIBLE, row(list, "XJ0002").findViewById(R.id.tv_device_bind_default).getVisibility());
		assertEquals(View.INVISIBLE, row(list, "MP0001").findViewById(R.id.tv_device_bind_default).getVisibility());

		for (String password : new String[] {"wrong", account.password}) {
			choose(row(list, "MP0001"), 2);
			Session.awaitAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AlertDialog passwordDialog = Session.awaitAlert();
			((EditText) passwordDialog.findViewById(R.id.et_device_bind_get_passwd)).setText(password);
			ShadowToast.reset();
			passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Session.await(() -> ShadowToast.getLatestToast() != null);
		}
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		Session.await(() -> row(list, "MP0001") == null && row(list, "XJ0002") != null);
	}

	@Test
	public void switchesTheDefaultDevice() throws Exception {
		PrefsUtils.putStringPref(app, app.getString(R.string.bind_deivce_default) + account.code, "mpos,MP0001");
		DeviceBindSwitchActivity screen = Robolectric.buildActivity(DeviceBindSwitchActivity.class).setup().get();
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.ll_device_bind_list);
		Session.await(() -> row(list, "XJ0002") != null);
		assertEquals(View.VISIBLE, row(list, "MP0001").findViewById(R.id.tv_device_bind_default).getVisibility());
		row(list, "XJ0002").performClick();
		assertTrue(screen.isFinishing());
		assertEquals("小精灵,XJ0002", PrefsUtils.getStringPref(app, app.getString(R.string.bind_deivce_default) + account.code, ""));
	}

	@Test
	public void theSwitchScreenMarksTheDefaultItChoseOnAFirstLoad() throws Exception {
		DeviceBindSwitchActivity screen = Robolectric.buildActivity(DeviceBindSwitchActivity.class).setup().get();
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.ll_device_bind_list);
		Session.await(() -> row(list, "MP0001") != null);
		String chosen = PrefsUtils.getStringPref(app, app.getString(R.string.bind_deivce_default) + account.code, "");
		assertTrue(chosen.startsWith("mpos,"));
		assertEquals(View.VISIBLE, row(list, chosen.split(",")[1]).findViewById(R.id.tv_device_bind_default).getVisibility());
	}

	@Test
	public void theAddScreenShowsTheTypesTheMerchantMayAdd() throws Exception {
		DeviceBindAddActivity screen = Robolectric.buildActivity(DeviceBindAddActivity.class).setup().get();
		Session.await(() -> screen.addLayout.getVisibility() == View.VISIBLE);
		screen.elfLayout.performClick();
		assertEquals("com.prilalix.index.swipe.SlectSnActivtiy",
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}

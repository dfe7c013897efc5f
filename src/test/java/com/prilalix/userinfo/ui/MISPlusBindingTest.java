package com.prilalix.userinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;

import java.util.ArrayList;

import backend.Session;
import backend.Store;
import reader.BluetoothReader;
import reader.Readers;
import reader.ShadowBluetoothReader;
import reader.ShadowReaderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A scan finds the MIS Plus reader; picked, it is connected, its serial read and bound. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowBluetoothReader.class, ShadowReaderAdapter.class})
public class MISPlusBindingTest {

	@Test
	public void bindsTheReaderFoundByTheScan() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Store.Account account = Session.signIn(app);
		ShadowBluetoothReader.switchOn();
		Intent intent = new Intent(app, MISPlusBindingActivity.class).putExtra("agentno", account.code)
				.putExtra("userticket", account.ticket).putStringArrayListExtra("listsn", new ArrayList<String>());
		ActivityController<MISPlusBindingActivity> controller = Robolectric.buildActivity(MISPlusBindingActivity.class,
				intent).setup();
		MISPlusBindingActivity activity = controller.get();
		Readers.await(() -> activity.deviceListLayout.getChildCount() > 0);
		String serial = BluetoothReader.READER.serial;
		assertEquals("扫描到的设备", activity.statusText.getText().toString());
		assertEquals(serial, ((TextView) activity.deviceListLayout.getChildAt(0).findViewById(R.id.tv_sn)).getText()
				.toString());

		activity.deviceListLayout.getChildAt(0).findViewById(R.id.ibtn_mpos_binding_goto_binding).performClick();
		Readers.await(() -> message().startsWith("设备编号:"));
		assertTrue(message(), message().startsWith("设备编号:" + serial) && message().contains("绑定成功"));
		assertEquals("刷卡器Plus," + serial, PrefsUtils.getStringPref(app,
				app.getString(R.string.bind_deivce_default) + account.code, ""));
		Readers.await(() -> PrefsUtils.getStringPref(app, app.getString(R.string.device_response) + account.code, "")
				.contains(BluetoothReader.ADDRESS));
		controller.pause().stop().destroy();
	}

	private static String message() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}
}

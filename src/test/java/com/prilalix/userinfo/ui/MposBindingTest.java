package com.prilalix.userinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import cn.net.dacaishen.R;

import backend.Session;
import backend.Store;
import devices.MposReader;
import devices.ReaderLink;

import com.prilalix.common.log.LogUploader;
import com.prilalix.common.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MposBindingTest {

	@Test
	public void bindsTheReaderPickedFromTheScanOnceItsHolderConfirms() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Store.Account merchant = Session.signIn(app);
		MposReader reader = new MposReader("MPOS-88012415", "88012415", false);
		BluetoothDevice device = ReaderLink.attach(reader, "20:26:12:17:00:16");

		ActivityController<MposBindingActivity> screen = Robolectric.buildActivity(MposBindingActivity.class,
				new Intent(app, MposBindingActivity.class).putExtra("agentno", merchant.code)
						.putExtra("userticket", merchant.ticket).putStringArrayListExtra("listsn", new ArrayList<String>()))
				.setup();
		MposBindingActivity activity = screen.get();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Session.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(device, -50, new byte[0]);
		// The scan runs its twelve seconds, then lists what it found.
		Session.await(() -> activity.deviceListLayout.getChildCount() == 1);
		TextView name = (TextView) activity.deviceListLayout.getChildAt(0).findViewById(R.id.tv_name);
		assertEquals("MPOS-88012415", name.getText().toString());

		activity.deviceListLayout.getChildAt(0).performClick();
		Session.await(() -> activity.resultOk);
		assertEquals("设备号：88012415",
				((TextView) activity.findViewById(R.id.tv_mpos_binding_result_devnumber)).getText().toString());
		assertEquals("mpos,88012415",
				PrefsUtils.getStringPref(app, app.getString(R.string.bind_deivce_default) + merchant.code, ""));
		// The merchant's devices, kept for the payment screens: the reader with its MAC.
		Session.await(() -> PrefsUtils.getStringPref(app, app.getString(R.string.device_response) + merchant.code, "")
				.contains("\"mac地址\":\"20:26:12:17:00:16\""));
		Session.await(() -> reader.screen().contains("绑定成功，请回到手机继续操作！"));
		assertTrue(reader.screen().contains("该设备将被绑定     确认/取消"));
		screen.pause().stop().destroy();
		// No log writer runs here (the home screen starts it): the scan's log lines stay queued.
		((Queue<?>) ReflectionHelpers.getStaticField(LogUploader.class, "logQueue")).clear();
	}
}

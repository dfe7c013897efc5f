package com.prilalix.userinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

	@Test
	public void listsTheBondedPrintersOnlyAndStoresAutomaticPrinting() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(printer).setName("Gp58");
		BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(headset).setName("Headset");
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		bonded.add(printer);
		bonded.add(headset);
		shadowOf(adapter).setBondedDevices(bonded);

		PrinterManagerActivtiy screen = Robolectric.buildActivity(PrinterManagerActivtiy.class).setup().get();
		assertEquals("已有绑定设备", screen.printStatusText.getText().toString());
		// The headset is no printer: only the Gp row shows, named with its address's last octets.
		assertEquals(1, screen.bondedContainer.getChildCount());
		View row = screen.bondedContainer.getChildAt(0);
		assertEquals("Gp58-AABBCC", ((TextView) row.findViewById(R.id.tv_bluetooth_name)).getText().toString());

		screen.autoPrintCheckBox.setChecked(!screen.autoPrintCheckBox.isChecked());
		screen.autoPrintCheckBox.setChecked(true);
		assertEquals(screen.getString(R.string.bluetooth_print_device_auto), PrefsUtils.getStringPref(screen,
				screen.getString(R.string.bluetooth_print_auto_nonauto) + screen.userCode, ""));
		screen.autoPrintCheckBox.setChecked(false);
		assertEquals(screen.getString(R.string.bluetooth_print_device_non_auto), PrefsUtils.getStringPref(screen,
				screen.getString(R.string.bluetooth_print_auto_nonauto) + screen.userCode, ""));
	}
}

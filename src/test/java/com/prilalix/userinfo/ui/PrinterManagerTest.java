package com.prilalix.userinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.bluetooth.BluetoothPrinterManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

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

	@Test
	public void opensOnAPhoneWithoutBluetoothAsHavingNothingPaired() {
		// The manager is one for the app: it is made here while the other tests' adapter exists.
		BluetoothPrinterManager.getInstance();
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		PrinterManagerActivtiy screen = Robolectric.buildActivity(PrinterManagerActivtiy.class).setup().get();
		assertEquals("暂无绑定设备", screen.printStatusText.getText().toString());
	}

	private static void broadcast(String action, BluetoothDevice device) {
		Intent intent = new Intent(action);
		if (device != null) {
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void findsAPrinterBondsItAsTheDefaultAndRemovesTheBond() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(headset).setName("Headset");
		bonded.add(headset);
		shadowOf(adapter).setBondedDevices(bonded);
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:DD:EE:FF");
		shadowOf(printer).setName("Gp58");
		shadowOf(printer).setCreatedBond(true);
		PrinterManagerActivtiy screen = Robolectric.buildActivity(PrinterManagerActivtiy.class).setup().get();
		String defaultKey = screen.getString(R.string.default_bluetooth_device) + screen.userCode;

		screen.searchButton.performClick();
		broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
		assertEquals("取消搜索", screen.searchButton.getText().toString());
		broadcast(BluetoothDevice.ACTION_FOUND, printer);
		broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
		assertEquals("搜到可用设备", screen.printStatusText.getText().toString());
		assertEquals(1, screen.unbondedContainer.getChildCount());

		screen.unbondedContainer.getChildAt(0).performClick();
		broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, printer);
		assertEquals("绑定成功", screen.printStatusText.getText().toString());
		assertEquals(0, screen.unbondedContainer.getChildCount());
		assertEquals(1, screen.bondedContainer.getChildCount());
		assertTrue(PrefsUtils.getStringPref(screen, defaultKey, "").contains("00:11:22:DD:EE:FF"));

		ShadowDialog.reset();
		screen.bondedContainer.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bluetooth_cancel_pair).performClick();
		assertEquals(0, screen.bondedContainer.getChildCount());
		assertEquals("", PrefsUtils.getStringPref(screen, defaultKey, "x"));
		assertEquals(BluetoothDevice.BOND_NONE, printer.getBondState());
	}

	@Test
	public void removingTheDefaultPrinterMakesTheOtherOneTheDefault() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		for (String address : new String[] {"00:11:22:33:44:77", "00:11:22:AA:BB:01", "00:11:22:AA:BB:02"}) {
			BluetoothDevice device = adapter.getRemoteDevice(address);
			shadowOf(device).setName(address.endsWith("77") ? "Headset" : "Gp58");
			shadowOf(device).setCreatedBond(true);
			bonded.add(device);
		}
		shadowOf(adapter).setBondedDevices(bonded);
		PrinterManagerActivtiy screen = Robolectric.buildActivity(PrinterManagerActivtiy.class).setup().get();
		String defaultKey = screen.getString(R.string.default_bluetooth_device) + screen.userCode;
		assertEquals(2, screen.bondedContainer.getChildCount());

		ShadowDialog.reset();
		screen.bondedContainer.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bluetooth_set_print_device).performClick();
		String removed = PrefsUtils.getStringPref(screen, defaultKey, "");
		screen.bondedContainer.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bluetooth_cancel_pair).performClick();

		assertEquals(1, screen.bondedContainer.getChildCount());
		String kept = PrefsUtils.getStringPref(screen, defaultKey, "");
		assertTrue(kept.contains("00:11:22:AA:BB:0"));
		assertTrue(!kept.equals(removed));
	}
}

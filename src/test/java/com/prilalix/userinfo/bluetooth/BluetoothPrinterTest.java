package com.prilalix.userinfo.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import backend.Session;
import devices.ReceiptPrinter;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {

	@Test
	public void printsTheReceiptLinesInChineseOnTheSerialPrinter() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothPrinter printer = BluetoothPrinter.getInstance();
		assertTrue(printer.setDeviceAddress("20:26:12:17:09:01"));
		assertTrue(printer.connect());
		ReceiptPrinter paper = new ReceiptPrinter("VMP02");
		InputStream sink = shadowOf(printer.socket).getOutputStreamSink();
		Thread feed = new Thread(() -> {
			byte[] buffer = new byte[256];
			try {
				for (int n; (n = sink.read(buffer)) > 0;) {
					paper.feed(buffer, n);
				}
			} catch (Exception e) {
				// The socket closed.
			}
		});
		feed.setDaemon(true);
		feed.start();

		// As MposConnectActivity prints a transaction: the title large and centred, then the lines.
		printer.printText("\n交易凭证 \n", 0, 14, 13, 15, 4, 6);
		printer.printText("\n", 0, 14, 13, 3, 5);
		printer.printText("\n卡号: 622202******3445", 14, 13);
		printer.printText("\n", 14, 13);
		Session.await(() -> paper.printed().size() >= 5);
		assertEquals(Arrays.asList("", "交易凭证 ", "", "", "卡号: 622202******3445"), paper.printed().subList(0, 5));
	}
}

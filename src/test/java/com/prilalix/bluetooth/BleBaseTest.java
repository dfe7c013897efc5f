package com.prilalix.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BleBaseTest {

	@Test
	public void frameCrcIsCcittFromFfff() {
		byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
		assertEquals((short) 0x29b1, BleBase.calcCrc(check, 0, check.length));
		// A whole frame carries the CRC of what comes before it, high byte first.
		byte[] frame = BleBase.frame(0x03, 0x01, 0x08);
		assertEquals("5a5a0303010", BleBase.bytesToHex(frame).substring(0, 11));
		short crc = BleBase.calcCrc(frame, 0, frame.length - 2);
		assertEquals((byte) (crc >> 8), frame[frame.length - 2]);
		assertEquals((byte) crc, frame[frame.length - 1]);
	}

	@Test
	public void hexIsLowerCaseAndBadHexIsNull() {
		assertEquals("ff00a5", BleBase.bytesToHex(new byte[] {(byte) 0xff, 0, (byte) 0xa5}));
		assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, BleBase.hexToBytes("0aFF"));
		assertNull(BleBase.hexToBytes("abc"));
		assertNull(BleBase.hexToBytes("zz"));
		assertNull(BleBase.hexToBytes(null));
	}

	@Test
	public void receiptPhoneIsAnElevenDigitMobileNumber() {
		assertTrue(BleBase.isPhoneNumber("13800000001"));
		assertFalse(BleBase.isPhoneNumber("12800000001"));
		assertFalse(BleBase.isPhoneNumber("1380000000"));
	}
}

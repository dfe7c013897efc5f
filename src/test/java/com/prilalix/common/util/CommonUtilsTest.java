package com.prilalix.common.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class CommonUtilsTest {

	/** The card number comes out of the reader's track data after a 4-byte, or "FFFF" 5-byte, head. */
	@Test
	public void cardNumberFollowsTheHeadAndItsLength() {
		assertEquals("622588", CommonUtils.parseHexPayload("0102030403622588"));
		assertEquals("6225", CommonUtils.parseHexPayload("FFFF010203026225"));
	}

	@Test
	public void streamIsReadAsHex() {
		assertEquals("0aff", CommonUtils.readStreamToHex(new ByteArrayInputStream(new byte[] { 0x0A, (byte) 0xFF })));
		assertEquals("", CommonUtils.readStreamToHex(null));
	}
}

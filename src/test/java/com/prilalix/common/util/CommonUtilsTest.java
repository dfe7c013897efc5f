package com.prilalix.common.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The card number comes out of the reader's track data after a 4-byte, or "FFFF" 5-byte, head. */
public class CommonUtilsTest {

	@Test
	public void cardNumberFollowsTheHeadAndItsLength() {
		assertEquals("622588", CommonUtils.parseHexPayload("0102030403622588"));
		assertEquals("6225", CommonUtils.parseHexPayload("FFFF010203026225"));
	}
}

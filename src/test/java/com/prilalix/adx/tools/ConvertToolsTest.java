package com.prilalix.adx.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The audio reader sends its lengths as big-endian bytes; a lone length byte counts as is. */
public class ConvertToolsTest {

	@Test
	public void readsReaderLengths() {
		assertEquals(258, ConvertTools.ToUInt16(new byte[] { 0x01, 0x02 }, 0));
		assertEquals(255, ConvertTools.ToUInt16(new byte[] { (byte) 0xFF }, 0));
	}
}

package zng.sdk.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zng.sdk.lib.audio.MainRecorder;
import zng.sdk.lib.interfaces.CommandListener;
import zng.sdk.lib.interfaces.NextListener;
import zng.sdk.lib.util.Commands;
import zng.sdk.lib.util.Util;

/** zng's command frames, their XOR check and Manchester coding, on known bytes. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

	@Test
	public void framesCarryAnXorCheck() {
		assertEquals("1B0002252418", Util.getCommandCRC("1B00022524"));
		assertTrue(Util.isCRCCorrect("1C0001001D"));
		assertFalse(Util.isCRCCorrect("1C0001001E"));
		assertEquals("PASS", Commands.getResponseMessage("1C0001001D"));
		assertEquals("Please insert card or swipe", Commands.getResponseMessage("1C0001A0BD"));
		assertEquals("Full", Commands.getBatteryStatusesponseMessage("1C000200031D"));
	}

	@Test
	public void longDataIsSplitIntoNumberedFrames() {
		assertArrayEquals(new String[] {"1B000450230102"}, Util.splitCommandInLength("1BNDNN5023<DATA>", "0102", 54));
		assertArrayEquals(new String[] {"1B12042538AABB", "1B22032538CC"},
				Util.splitCommandInLength("1BNDNN2538<DATA>", "AABBCC", 4));
	}

	@Test
	public void manchesterCodeMarksEachBitByItsEdge() {
		assertEquals("1001100101100110", Util.manchesterEncodeToString(new byte[] {(byte) 0xA5}));
		assertEquals("10100101", Util.manchesterToBin("1001100101100110", "01"));
		assertEquals("01011010", Util.manchesterToBin("1001100101100110", "10"));
	}

	/** The recorder's preamble (80 "01" pairs), then each byte of the frame between its start and stop bits. */
	private static String preambleAndFrame(String hex) {
		StringBuilder bits = new StringBuilder();
		for (int i = 0; i < 80; i++) {
			bits.append("01");
		}
		for (byte b : Util.hexStringToByteArray(hex)) {
			bits.append("10").append(Util.manchesterEncodeToString(new byte[] {b})).append("01");
		}
		return bits.toString();
	}

	@Test
	public void recorderTakesTheFrameAfterThePreamble() {
		MainRecorder recorder = new MainRecorder(() -> { }, RuntimeEnvironment.getApplication());
		recorder.setBitMode(MainRecorder.SYNC_MODE_POSITIVE);
		String bits = preambleAndFrame("1C0001001D");
		recorder.pushData(bits.substring(0, 100));
		assertEquals("", recorder.getCommand());
		recorder.pushData(bits.substring(100) + "111");
		assertEquals("1C0001001D", recorder.getCommand());
	}

	@Test
	public void recorderReportsTheFramesWhenStrayHalfBitsFollowThem() {
		int[] reported = {0};
		MainRecorder recorder = new MainRecorder(() -> reported[0]++, RuntimeEnvironment.getApplication());
		recorder.setBitMode(MainRecorder.SYNC_MODE_POSITIVE);
		String bits = preambleAndFrame("1C0001001D");
		// 21 half-bits of line noise before the end marker leave a last frame of one half-bit.
		recorder.pushData(bits + "0000000000000000000" + "01" + "111");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1C0001001D", recorder.getCommand());
		assertEquals(1, reported[0]);
	}

	@Test
	public void iccAccessIsReportedOnceWithTheDataOfAllItsPackages() throws Exception {
		String[] received = {""};
		List<String> reported = new ArrayList<String>();
		AudioLib lib = new AudioLib(RuntimeEnvironment.getApplication(), false) {
			@Override
			public String getCommand() {
				return received[0];
			}

			@Override
			public void clearCommand() {
				received[0] = "";
			}
		};
		Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {CommandListener.class, NextListener.class}, (proxy, method, args) -> {
					if (method.getName().equals("onICCAccess")) {
						reported.add((String) args[1]);
					}
					return null;
				});
		lib.setCommandListener((CommandListener) listener);
		lib.setNextListener((NextListener) listener);
		lib.setCurrentAction(Commands.COPMMANDS[10].split(";")[2]);
		// A package that is not the last (its length's two hex digits differ: 0100), then the last.
		String first = "AB".repeat(255);
		received[0] = Util.getCommandCRC("1C010000" + first);
		lib.onDataReceived();
		received[0] = Util.getCommandCRC("1C000300CDEF");
		lib.onDataReceived();
		assertEquals(Collections.singletonList(first + "CDEF"), reported);
	}
}

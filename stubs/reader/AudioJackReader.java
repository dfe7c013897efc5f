// Stand-in for the MIS Pro card reader on the audio jack (a device). It hears the samples that zng's
// MainPlayer writes to the AudioTrack, decodes the command frame from them, and answers through the
// audio input, as the samples that zng's MainRecorder reads, with the frames that CardReader
// computes. The run connects played() and record() to the audio track and record.
package reader;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One reader for the run, plugged in with {@link #plugIn}. Its protocol is {@link CardReader}'s,
 * with the initial handshake AA answered with AA.
 */
public final class AudioJackReader {

	private static final ConcurrentLinkedQueue<Frame> FRAMES = new ConcurrentLinkedQueue<Frame>();
	private static volatile boolean plugged;
	private static volatile int halfBit = 5;

	/** The reader: -Dreader.serial, and the card swiped, -Dreader.card. */
	public static final CardReader READER = new CardReader(System.getProperty("reader.serial", "2016120800001"),
			System.getProperty("reader.card"), new CardReader.Link() {
				@Override
				public void send(long at, byte[] frame) {
					FRAMES.add(new Frame(at, encode(frame, halfBit)));
				}

				@Override
				public void cancel() {
					FRAMES.clear();
				}
			});

	private static final class Frame {
		final long at;
		final short[] samples;

		Frame(long at, short[] samples) {
			this.at = at;
			this.samples = samples;
		}
	}

	private AudioJackReader() {
	}

	/** Plugs the reader into the jack: the headset broadcast, as a phone sends it. */
	public static void plugIn(Context context) {
		plugged = true;
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
	}

	public static void unplug(Context context) {
		plugged = false;
		FRAMES.clear();
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
	}

	/** What the phone plays into the jack: one command frame as a square wave. */
	public static void played(short[] samples, int offset, int size) {
		byte[] command = decode(samples, offset, size);
		if (!plugged || command.length == 0) {
			return;
		}
		if (command.length == 1 && (command[0] & 0xFF) == 0xAA) {
			FRAMES.add(new Frame(System.currentTimeMillis() + 100, encode(command, halfBit)));
		} else {
			READER.answer(command);
		}
	}

	/** What the phone records from the jack: at most one frame a read, else silence. */
	public static int record(short[] buffer, int offset, int size) {
		Frame frame = FRAMES.peek();
		if (frame != null && frame.at <= System.currentTimeMillis()) {
			FRAMES.poll();
			int n = Math.min(size, frame.samples.length);
			System.arraycopy(frame.samples, 0, buffer, offset, n);
			if (n < frame.samples.length) {
				short[] rest = new short[frame.samples.length - n];
				System.arraycopy(frame.samples, n, rest, 0, rest.length);
				FRAMES.add(new Frame(0, rest));
			}
			return n;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		java.util.Arrays.fill(buffer, offset, offset + size, (short) 0);
		return size;
	}

	/**
	 * A frame as the phone's recorder reads it: a preamble of 0 and 1 half-bits, then each byte as
	 * 10, its bits in Manchester code (0 as 01, 1 as 10) and 01, then 111; a 0 half-bit is a
	 * positive level, a 1 a negative one, each halfBit samples long.
	 */
	static short[] encode(byte[] frame, int halfBit) {
		StringBuilder bits = new StringBuilder();
		for (int i = 0; i < 90; i++) {
			bits.append("01");
		}
		for (byte b : frame) {
			bits.append("10");
			for (int i = 7; i >= 0; i--) {
				bits.append((b >> i & 1) == 0 ? "01" : "10");
			}
			bits.append("01");
		}
		bits.append("111");
		short[] samples = new short[bits.length() * halfBit];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = bits.charAt(i / halfBit) == '0' ? (short) 12000 : (short) -12000;
		}
		return samples;
	}

	/**
	 * The bytes of a played frame: levels become half-bits (positive 0, negative 1, silence ends
	 * it), the preamble's first run gives the samples per half-bit, and after the 128 half-bits of
	 * preamble each byte is 10, 16 Manchester half-bits and 01, up to a 16 half-bit trailer.
	 */
	static byte[] decode(short[] samples, int offset, int size) {
		StringBuilder bits = new StringBuilder();
		int run = 0;
		int unit = 0;
		for (int i = offset; i <= offset + size; i++) {
			boolean end = i == offset + size || samples[i] == 0;
			if (run > 0 && (end || (samples[i] < 0) != (samples[i - 1] < 0))) {
				if (unit == 0) {
					unit = run;
				}
				char bit = samples[i - 1] > 0 ? '0' : '1';
				for (int k = 0; k < Math.round((float) run / unit); k++) {
					bits.append(bit);
				}
				run = 0;
			}
			if (end) {
				break;
			}
			run++;
		}
		if (unit > 0) {
			halfBit = Math.max(1, unit / 2);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int at = 128; at + 20 <= bits.length() - 16; at += 20) {
			int b = 0;
			for (int i = 0; i < 8; i++) {
				b = b << 1 | (bits.charAt(at + 2 + 2 * i) == '1' ? 1 : 0);
			}
			out.write(b);
		}
		return out.toByteArray();
	}
}

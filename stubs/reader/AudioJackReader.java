// Stand-in for the MIS Pro card reader on the audio jack (a device). It hears the samples that zng's
// MainPlayer writes to the AudioTrack, decodes the command frame from them, and answers through the
// audio input, as the samples that zng's MainRecorder reads, with the frames that zng's CommonLib
// decodes: computed from the command, its serial number and battery, and the card that the run
// swipes. The run connects played() and record() to the audio track and record.
package reader;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.CRC32;

/**
 * One reader for the run. Commands (1B, frame number, length, command code, data, XOR check) are
 * answered with 1C, 00, length, status, data, XOR check; the initial handshake AA with AA. A track
 * read answers "insert or swipe" (A0) at once and the track after the card is swiped: with
 * {@link #card} set when the read starts, or later through {@link #swipe(String)}. The first
 * {@link #failedReads} swipes fail as a card pulled out midway (A4).
 */
public final class AudioJackReader {

	/** The reader's serial number, digits sent as BCD padded with F. */
	public static volatile String serial = System.getProperty("reader.serial", "2016120800001");
	/** The card swiped: its track-2 data ("PAN=YYMM..." or the PAN alone), from -Dreader.card. */
	public static volatile String card = System.getProperty("reader.card");
	public static volatile int failedReads;
	/** The amount in fen that the last track read asked for. */
	public static volatile long amount;

	private static final ConcurrentLinkedQueue<Frame> FRAMES = new ConcurrentLinkedQueue<Frame>();
	private static volatile boolean plugged;
	private static volatile boolean reading;
	private static volatile int halfBit = 5;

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

	/** Plugs the reader into the jack: the sticky headset broadcast, as a phone sends it. */
	public static void plugIn(Context context) {
		plugged = true;
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
	}

	public static void unplug(Context context) {
		plugged = false;
		reading = false;
		FRAMES.clear();
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
	}

	/** Swipes a card while a track read waits for one. */
	public static void swipe(String track) {
		card = track;
		if (reading) {
			answerTrack(System.currentTimeMillis());
		}
	}

	/** What the phone plays into the jack: one command frame as a square wave. */
	public static void played(short[] samples, int offset, int size) {
		byte[] command = decode(samples, offset, size);
		if (!plugged || command.length == 0) {
			return;
		}
		long now = System.currentTimeMillis();
		if (command.length == 1 && (command[0] & 0xFF) == 0xAA) {
			send(now + 100, new byte[] {(byte) 0xAA});
			return;
		}
		if (command.length < 6 || (command[0] & 0xFF) != 0x1B || xor(command, command.length - 1) != command[command.length - 1]) {
			send(now + 100, reply(0x03));
			return;
		}
		int code = (command[3] & 0xFF) << 8 | (command[4] & 0xFF);
		switch (code) {
		case 0x2524:
			send(now + 100, reply(0x00, bcd(serial)));
			break;
		case 0x252B:
			send(now + 100, reply(0x00, (byte) 0x03));
			break;
		case 0x2527:
			reading = false;
			FRAMES.clear();
			send(now + 100, reply(0x00, (byte) 0x00));
			break;
		case 0x5023:
			startTrackRead(command, now);
			break;
		default:
			send(now + 100, reply(0x01));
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
	 * The track command's data: 01 timeout, 03 date, 03 time, 06 amount (BCD fen), 06 serial,
	 * trade code. A card already in the slot is read a second later.
	 */
	private static void startTrackRead(byte[] command, long now) {
		amount = Long.parseLong(hex(command, 5 + 11, 6));
		reading = true;
		send(now + 100, reply(0xA0));
		if (card != null) {
			answerTrack(now + 1000);
		}
	}

	private static void answerTrack(long at) {
		reading = false;
		if (failedReads > 0) {
			failedReads--;
			send(at, reply(0xA4));
			return;
		}
		String track = card.replace('=', 'D');
		String pan = track.split("D")[0];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] panBcd = bcd(pan);
		byte[] trackBcd = bcd(track);
		out.write(0x00);
		out.write(track.length());
		out.write(0x00);
		out.write(0x00);
		out.write(panBcd.length);
		out.write(panBcd, 0, panBcd.length);
		out.write(trackBcd, 0, trackBcd.length);
		CRC32 crc = new CRC32();
		crc.update(out.toByteArray());
		long mac = crc.getValue();
		out.write(0x00);
		for (int shift = 24; shift >= 0; shift -= 8) {
			out.write((int) (mac >> shift) & 0xFF);
		}
		send(at, reply(0x00, out.toByteArray()));
	}

	/** 1C, 00, length (status and data), status, data, XOR of all before. */
	static byte[] reply(int status, byte... data) {
		byte[] frame = new byte[data.length + 5];
		frame[0] = 0x1C;
		frame[2] = (byte) (data.length + 1);
		frame[3] = (byte) status;
		System.arraycopy(data, 0, frame, 4, data.length);
		frame[frame.length - 1] = xor(frame, frame.length - 1);
		return frame;
	}

	static byte xor(byte[] bytes, int length) {
		byte check = 0;
		for (int i = 0; i < length; i++) {
			check ^= bytes[i];
		}
		return check;
	}

	/** Digits as BCD, an odd count padded with F. */
	static byte[] bcd(String digits) {
		String text = digits.length() % 2 == 0 ? digits : digits + "F";
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static String hex(byte[] bytes, int from, int count) {
		StringBuilder text = new StringBuilder();
		for (int i = from; i < from + count; i++) {
			text.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return text.toString();
	}

	private static void send(long at, byte[] frame) {
		FRAMES.add(new Frame(at, encode(frame, halfBit)));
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

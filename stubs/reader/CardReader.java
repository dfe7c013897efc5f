// Stand-in for the card readers' firmware (a device): the command protocol that zng's CommonLib and
// BTLib speak, shared by the audio-jack reader (AudioJackReader) and the Bluetooth one
// (BluetoothReader). It answers each command frame with the frames that zng decodes, computed from
// the command, the reader's serial number and the card that the run swipes.
package reader;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

/**
 * Commands are 1B, a two-byte length (command code and data), the command code, the data and an
 * XOR check; answers are 1C, 00, length (status and data), status, data and an XOR check. A track
 * read answers "insert or swipe" (A0) at once and the track once the card is swiped: with
 * {@link #card} set when the read starts (a second later), or later through {@link #swipe}. The
 * first {@link #failedReads} swipes fail as a card pulled out midway (A4).
 */
public final class CardReader {

	/** Where the reader's answers go: a frame, to be delivered at a time (milliseconds). */
	interface Link {
		void send(long at, byte[] frame);

		/** Drops the answers not yet delivered. */
		void cancel();
	}

	/** The serial number, digits sent as BCD padded with F. */
	public volatile String serial;
	/** The card swiped: its track-2 data ("PAN=YYMM..." or the PAN alone). */
	public volatile String card;
	public volatile int failedReads;
	/** The amount in fen that the last track read asked for. */
	public volatile long amount;

	private final Link link;
	private volatile boolean reading;

	CardReader(String serial, String card, Link link) {
		this.serial = serial;
		this.card = card;
		this.link = link;
	}

	/** Swipes a card; it is read if a track read waits for one. */
	public void swipe(String track) {
		card = track;
		if (reading) {
			answerTrack(System.currentTimeMillis());
		}
	}

	void answer(byte[] command) {
		long now = System.currentTimeMillis();
		if (command.length < 6 || (command[0] & 0xFF) != 0x1B || xor(command, command.length - 1) != command[command.length - 1]) {
			link.send(now + 100, reply(0x03));
			return;
		}
		int code = (command[3] & 0xFF) << 8 | (command[4] & 0xFF);
		switch (code) {
		case 0x2524:
			link.send(now + 100, reply(0x00, bcd(serial)));
			break;
		case 0x252B:
			link.send(now + 100, reply(0x00, (byte) 0x03));
			break;
		case 0x2527:
			reading = false;
			link.cancel();
			link.send(now + 100, reply(0x00, (byte) 0x00));
			break;
		case 0x5023:
			// Data: 01 timeout, 03 date, 03 time, 06 amount (BCD fen), 06 serial, trade code.
			amount = Long.parseLong(hex(command, 5 + 11, 6));
			reading = true;
			link.send(now + 100, reply(0xA0));
			if (card != null) {
				answerTrack(now + 1000);
			}
			break;
		default:
			link.send(now + 100, reply(0x01));
		}
	}

	/**
	 * The track: a header (card kind 00, track length, two zero bytes), the PAN's length and BCD,
	 * the track in BCD, a status byte and a four-byte MAC (CRC-32 of what precedes the status).
	 */
	private void answerTrack(long at) {
		reading = false;
		if (failedReads > 0) {
			failedReads--;
			link.send(at, reply(0xA4));
			return;
		}
		String track = card.replace('=', 'D');
		byte[] pan = bcd(track.split("D")[0]);
		byte[] trackBcd = bcd(track);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(track.length());
		out.write(0x00);
		out.write(0x00);
		out.write(pan.length);
		out.write(pan, 0, pan.length);
		out.write(trackBcd, 0, trackBcd.length);
		CRC32 crc = new CRC32();
		crc.update(out.toByteArray());
		long mac = crc.getValue();
		out.write(0x00);
		for (int shift = 24; shift >= 0; shift -= 8) {
			out.write((int) (mac >> shift) & 0xFF);
		}
		link.send(at, reply(0x00, out.toByteArray()));
	}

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
}

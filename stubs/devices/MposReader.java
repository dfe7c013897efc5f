// Stand-in for the mPOS card reader: the device end of the frames that BLEDevice writes to the
// reader's serial characteristic, answering each from what was sent, the card put in, the amount
// and PIN keyed in, and what it keeps (its serial, versions, and the data an update writes).
package devices;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A frame is 5A 5A, the length of its TLVs, the TLVs and a CRC-16 (CCITT, initial FFFF) of what
 * comes before, high byte first. The phone's tag 03 names the command; the reader answers with
 * tag 03 the same, tag 02 its data or tag 05 a status (1 confirmed, 2 cancelled), and tag 08 its
 * battery.
 *
 * A reader without the G2 engine sends FF as the last byte of its serial, which the phone reads
 * as "15"; so its serial ends in "15".
 */
public class MposReader {

	/** A card put in: its number, expiry (yyMM) and PIN. */
	public static final class Card {
		final String pan;
		final String expiry;
		final String pin;

		public Card(String pan, String expiry, String pin) {
			this.pan = pan;
			this.expiry = expiry;
			this.pin = pin;
		}
	}

	public final String name;
	public final String serial;
	private final boolean g2;
	private final byte[] memory = new byte[4096];
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();
	private final ByteArrayOutputStream g2File = new ByteArrayOutputStream();
	private final List<String> screen = new ArrayList<String>();
	private byte[] lastReply;
	private byte[] challenge;
	private boolean authenticated;
	private int g2Lines;
	private Card card;
	// The card just read, until its PIN is keyed.
	private Card swiped;
	private String keyedAmount = "";
	private String phone = "";
	private boolean confirm = true;

	// The key that the update challenge is answered with.
	private static final byte[] UPDATE_KEY = "12345678".getBytes(StandardCharsets.US_ASCII);

	public MposReader(String name, String serial, boolean g2) {
		this.name = name;
		this.serial = serial;
		this.g2 = g2;
	}

	/** The cardholder puts a card in, keys an amount (for a consume; "" otherwise) and the PIN. */
	public synchronized void insertCard(Card card, String amountYuan) {
		this.card = card;
		this.keyedAmount = amountYuan;
	}

	/** What the cardholder keys in when asked for a phone number for the receipt. */
	public synchronized void setPhone(String phone) {
		this.phone = phone;
	}

	/** Whether the holder presses confirm (true) or cancel on a text to confirm. */
	public synchronized void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	/** The texts shown on the reader's screen, oldest first. */
	public synchronized List<String> screen() {
		return new ArrayList<String>(screen);
	}

	/** The G2 file lines written so far. */
	public synchronized int g2Lines() {
		return g2Lines;
	}

	/** The bytes an AID (1) or public key (2) update left in the reader. */
	public synchronized byte[] stored(int type, int length) {
		int base = type == 1 ? 2648 : 600;
		return Arrays.copyOfRange(memory, base, base + length);
	}

	/**
	 * Takes bytes the phone wrote and returns the frames the reader answers, once a whole frame
	 * has come (a frame with a bad CRC is dropped).
	 */
	public synchronized List<byte[]> receive(byte[] chunk) {
		received.write(chunk, 0, chunk.length);
		List<byte[]> replies = new ArrayList<byte[]>();
		byte[] data = received.toByteArray();
		while (data.length >= 5 && data.length >= (data[2] & 0xff) + 5) {
			int length = (data[2] & 0xff) + 5;
			byte[] frame = Arrays.copyOf(data, length);
			data = Arrays.copyOfRange(data, length, data.length);
			int crc = crc(frame, length - 2);
			if (frame[0] == 0x5a && frame[1] == 0x5a && (frame[length - 2] & 0xff) == (crc >> 8)
					&& (frame[length - 1] & 0xff) == (crc & 0xff)) {
				byte[] reply = answer(frame);
				if (reply != null) {
					lastReply = reply;
					replies.add(reply);
				}
			}
		}
		received.reset();
		received.write(data, 0, data.length);
		return replies;
	}

	private byte[] answer(byte[] frame) {
		byte[][] tags = new byte[16][];
		for (int i = 3; i + 1 < frame.length - 2; i += 2 + (frame[i + 1] & 0xff)) {
			int tag = frame[i] & 0xff;
			if (tag < 16) {
				tags[tag] = Arrays.copyOfRange(frame, i + 2, i + 2 + (frame[i + 1] & 0xff));
			}
		}
		if (tags[3] == null) {
			return null;
		}
		if (tags[7] != null) {
			return lastReply;
		}
		if (tags[1] != null) {
			screen.add(new String(tags[1], java.nio.charset.Charset.forName("GBK")).trim());
		}
		int command = tags[3][0];
		switch (command) {
		case 9:
			return reply(command, version(), -1);
		case 3:
		case 4:
		case 5:
			return card == null ? null : reply(command, track(command, tags[2]), -1);
		case 6:
			return reply(command, null, confirm ? 1 : 2);
		case 10:
			return swiped == null ? null : reply(command, pinBlock(), -1);
		case 1:
			return signature(tags[6]);
		case 2:
			return reply(command, bcd(phone.length() % 2 == 0 ? phone : "0" + phone), -1);
		case 11:
			return reply(command, update(tags[2], tags[9]), -1);
		default:
			return null;
		}
	}

	/** Hardware, software and G2 versions, the serial and the Bluetooth version, comma-separated. */
	private byte[] version() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] text = ("HV1.0,SV1.2," + (g2 ? "G2V1.0" : "") + ",").getBytes(StandardCharsets.US_ASCII);
		out.write(text, 0, text.length);
		byte[] sn = g2 ? bcd(serial) : bcd(serial.substring(0, serial.length() - 2));
		out.write(sn, 0, sn.length);
		if (!g2) {
			out.write(0xff);
		}
		byte[] bt = ",BT4.0".getBytes(StandardCharsets.US_ASCII);
		out.write(bt, 0, bt.length);
		return out.toByteArray();
	}

	/**
	 * The card as a magnetic stripe (FF FF, the length, track 2 as text), then the amount as EMV
	 * 9F02 and 9F03: the one the phone sent, or for a consume the one keyed in.
	 */
	private byte[] track(int command, byte[] request) {
		byte[] track2 = (card.pan + "=" + card.expiry + "101").getBytes(StandardCharsets.US_ASCII);
		String amount = "000000000000";
		int at = indexOf(request, new byte[] {(byte) 0x9f, 0x02, 0x06});
		if (command == 3) {
			amount = String.format("%012d", Math.round(Double.parseDouble(keyedAmount) * 100));
		} else if (at >= 0) {
			amount = hex(Arrays.copyOfRange(request, at + 3, at + 9));
		}
		byte[] verify = unhex("9f0206" + amount + "9f0306000000000000");
		swiped = card;
		card = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xff);
		out.write(0xff);
		out.write(track2.length >> 8);
		out.write(track2.length);
		out.write(track2, 0, track2.length);
		out.write(verify.length);
		out.write(verify, 0, verify.length);
		return out.toByteArray();
	}

	/** ISO 9564 format 0: the PIN field XOR the last 12 digits of the number before its check digit. */
	private byte[] pinBlock() {
		byte[] pinField = unhex(String.format("0%d%-14s", swiped.pin.length(), swiped.pin).replace(' ', 'f'));
		String digits = swiped.pan.substring(swiped.pan.length() - 13, swiped.pan.length() - 1);
		byte[] panField = unhex("0000" + digits);
		for (int i = 0; i < 8; i++) {
			pinField[i] ^= panField[i];
		}
		swiped = null;
		return pinField;
	}

	/**
	 * The holder's signature drawn on the pad, as a small PNG in packages of up to 200 bytes: the
	 * phone asks for each by its number (tag 06), and the reader marks the last with 1.
	 */
	private byte[] signature(byte[] asked) {
		Bitmap bitmap = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint pen = new Paint();
		pen.setColor(Color.BLACK);
		canvas.drawLine(2, 12, 30, 4, pen);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] image = png.toByteArray();
		int number = asked == null ? 0 : asked[1] & 0xff;
		int end = Math.min(image.length, 200 * (number + 1));
		byte[] data = Arrays.copyOfRange(image, 200 * number, end);
		return frame(tlv(2, data), tlv(3, new byte[] {1}), tlv(6, new byte[] {(byte) (end == image.length ? 1 : 0),
				(byte) number}), tlv(8, new byte[] {9}));
	}

	/** One update command (an APDU, or a G2 file line from a reader without the engine). */
	private byte[] update(byte[] data, byte[] xorKey) {
		byte[] apdu = data.clone();
		for (int i = 0; xorKey != null && i < apdu.length; i++) {
			apdu[i] ^= xorKey[0];
		}
		int ins = apdu[1] & 0xff;
		if ((apdu[0] & 0xff) == 0x80 && ins == 0x84) {
			challenge = new byte[8];
			new Random().nextBytes(challenge);
			authenticated = false;
			return concat(challenge, new byte[] {(byte) 0x90, 0});
		} else if ((apdu[0] & 0xff) == 0x84 && ins == 0x82) {
			authenticated = challenge != null
					&& Arrays.equals(des(challenge), Arrays.copyOfRange(apdu, 5, apdu.length));
			written.reset();
			return status(authenticated);
		} else if ((apdu[0] & 0xff) == 0x80 && ins == 0xd6) {
			written.write(apdu, 5, apdu.length - 5);
			return status(authenticated);
		} else if ((apdu[0] & 0xff) == 0x80 && ins == 0x5c) {
			byte[] bytes = written.toByteArray();
			boolean ok = authenticated && crc(bytes, bytes.length) == (((apdu[6] & 0xff) << 8) | (apdu[7] & 0xff));
			if (ok) {
				System.arraycopy(bytes, 0, memory, apdu[5] == 1 ? 2648 : 600, bytes.length);
			}
			return status(ok);
		} else if ((apdu[0] & 0xff) == 0x80 && ins == 0xb0) {
			int offset = ((apdu[2] & 0xff) << 8) | (apdu[3] & 0xff);
			return concat(Arrays.copyOfRange(memory, offset, offset + (apdu[4] & 0xff)), new byte[] {(byte) 0x90, 0});
		}
		g2File.write(apdu, 0, apdu.length);
		g2Lines++;
		int sum = 0xef + 0x01 + (g2Lines & 0xff);
		return new byte[] {(byte) 0xef, 0x01, (byte) g2Lines, 0x00, (byte) sum, (byte) (sum >> 8)};
	}

	private static byte[] status(boolean ok) {
		return ok ? new byte[] {(byte) 0x90, 0} : new byte[] {0x63, 0};
	}

	private static byte[] des(byte[] block) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(UPDATE_KEY, "DES"));
			return cipher.doFinal(block);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] reply(int command, byte[] data, int status) {
		return frame(data == null ? new byte[0] : tlv(2, data), tlv(3, new byte[] {(byte) command}),
				status < 0 ? new byte[0] : tlv(5, new byte[] {(byte) status}), tlv(8, new byte[] {9}));
	}

	private static byte[] tlv(int tag, byte[] value) {
		return concat(new byte[] {(byte) tag, (byte) value.length}, value);
	}

	private static byte[] frame(byte[]... tlvs) {
		byte[] body = new byte[0];
		for (byte[] tlv : tlvs) {
			body = concat(body, tlv);
		}
		byte[] frame = concat(concat(new byte[] {0x5a, 0x5a, (byte) body.length}, body), new byte[2]);
		int crc = crc(frame, frame.length - 2);
		frame[frame.length - 2] = (byte) (crc >> 8);
		frame[frame.length - 1] = (byte) crc;
		return frame;
	}

	static int crc(byte[] data, int length) {
		int crc = 0xffff;
		for (int i = 0; i < length; i++) {
			crc ^= (data[i] & 0xff) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xffff;
			}
		}
		return crc;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; data != null && i + part.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}

	private static byte[] bcd(String digits) {
		return unhex(digits);
	}

	static String hex(byte[] data) {
		StringBuilder out = new StringBuilder();
		for (byte b : data) {
			out.append(String.format("%02x", b & 0xff));
		}
		return out.toString();
	}

	static byte[] unhex(String hex) {
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}
}

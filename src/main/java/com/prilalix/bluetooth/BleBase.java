package com.prilalix.bluetooth;

import android.content.Context;
import android.util.Log;

import java.util.Locale;
import java.util.concurrent.Semaphore;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * What BLEDevice builds its frames from: the reader's command tags and update commands, the
 * frame CRC, hex conversion, the update authentication and logging.
 *
 * A frame is 5A 5A, the length of its TLV data, the TLVs, then the CRC-16 (CCITT, initial FFFF)
 * of everything before it, high byte first. Requests carry tag 03 (the command), 01 (text for the
 * reader's screen) and 02 (data); replies carry 03, 02, 05 (a status) and 08 (the battery).
 */
abstract class BleBase {

	static final String TAG = "BLETooth";

	/** The application context that init() was given. */
	static Context context;

	/** Held while a connect and its transactions run, so that only one runs at a time. */
	final Semaphore trackLock = new Semaphore(1);

	// Frame head; byte 2 becomes the data length.
	final byte[] packetHead = {0x5a, 0x5a, 0x00};
	// Command: tag 03, one byte, the command code at 2.
	final byte[] commandTag = {0x03, 0x01, 0x00};
	// Version request: what to report at 2 and 3.
	final byte[] versionTag = {0x02, 0x02, 0x00, 0x00};
	// Sets the reader's idle time: command 0D, the seconds at 8 and 9.
	final byte[] changeTimePacket = {0x5a, 0x5a, 0x00, 0x03, 0x01, 0x0d, 0x02, 0x02, 0x00, 0x00};
	// The issuer's answer: its length at 4.
	final byte[] responseHead = {0x00, 0x00, 0x00, 0x00, 0x00};
	// The transaction data's head: its length at 4.
	final byte[] tradeHead = {0x00, (byte) 0xbb, 0x00, 0x00, 0x00};
	// EMV 9A, the date yyMMdd in BCD at 2..4.
	final byte[] dateTag = {(byte) 0x9a, 0x03, 0x00, 0x00, 0x00};
	// EMV 9F21, the time HHmmss in BCD at 3..5.
	final byte[] timeTag = {(byte) 0x9f, 0x21, 0x03, 0x00, 0x00, 0x00};
	// EMV 9C, the transaction type at 2.
	final byte[] tradeTypeTag = {(byte) 0x9c, 0x01, 0x00};
	// EMV 9F02, the amount in BCD cents at 3..8.
	final byte[] amountTag = {(byte) 0x9f, 0x02, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	// EMV 9F03, the other amount at 3..8.
	final byte[] amountOtherTag = {(byte) 0x9f, 0x03, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
	// Beeps before a text, their count at 2.
	final byte[] alertTag = {0x04, 0x01, 0x00};
	// Seconds a text stays, at 2.
	final byte[] timeoutTag = {0x05, 0x01, 0x00};
	// Signature package number at 3.
	final byte[] signPackageTag = {0x06, 0x02, 0x00, 0x00};
	// Asks the reader to send its last reply again.
	final byte[] resendTag = {0x07, 0x01, 0x00};
	// The byte that update data is XORed with, at 2.
	final byte[] xorKeyTag = {0x09, 0x01, 0x00};
	// A whole frame: command 08, the phone leaves.
	final byte[] disconnectCommand = frame(0x03, 0x01, 0x08);

	// Update commands, sent as data of command 0B; the reader answers 90 00 on success.
	// Asks for an 8-byte challenge.
	final byte[] updateStartCommand = {(byte) 0x80, (byte) 0x84, 0x00, 0x00, 0x08};
	// Answers the challenge with computeAuth's 8 bytes.
	final byte[] authCommand = {(byte) 0x84, (byte) 0x82, 0x00, 0x00, 0x08};
	// Writes: the offset at 2 and 3, the length at 4.
	final byte[] downloadCommand = {(byte) 0x80, (byte) 0xd6, 0x00, 0x00, 0x00};
	// Checks what was written: the type at 5 and the CRC at 6 and 7 follow.
	final byte[] checkCommand = {(byte) 0x80, 0x5c, 0x00, 0x00, 0x03};
	// Reads back: the offset at 2 and 3, the length at 4.
	final byte[] readBackCommand = {(byte) 0x80, (byte) 0xb0, 0x00, 0x00, 0x00};
	// Answers the challenge of the G2 engine.
	final byte[] g2VerifyCommand = {(byte) 0x84, (byte) 0x82, 0x00, 0x01, 0x08};

	// The key that answers an update challenge.
	private static final byte[] UPDATE_KEY = {0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38};

	/** Called at the end of init(). */
	protected void onInit() {
	}

	/** CRC-16/CCITT (polynomial 1021, initial FFFF) of len bytes from begin. */
	static short calcCrc(byte[] data, int begin, int len) {
		int crc = 0xffff;
		for (int i = begin; i < begin + len; i++) {
			crc ^= (data[i] & 0xff) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return (short) crc;
	}

	/** A whole frame around the given TLV bytes. */
	static byte[] frame(int... tlv) {
		byte[] frame = new byte[tlv.length + 5];
		frame[0] = 0x5a;
		frame[1] = 0x5a;
		frame[2] = (byte) tlv.length;
		for (int i = 0; i < tlv.length; i++) {
			frame[i + 3] = (byte) tlv[i];
		}
		short crc = calcCrc(frame, 0, frame.length - 2);
		frame[frame.length - 2] = (byte) (crc >> 8);
		frame[frame.length - 1] = (byte) crc;
		return frame;
	}

	/** Lower-case hex, two digits a byte. */
	static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format(Locale.US, "%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** The bytes of a hex string, or null when it is null, odd or not hex. */
	static byte[] hexToBytes(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			data[i] = (byte) ((high << 4) | low);
		}
		return data;
	}

	/** The answer to the reader's 8-byte update challenge: the challenge under DES with the update key. */
	static byte[] computeAuth(byte[] challenge) {
		try {
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(UPDATE_KEY, "DES"));
			return des.doFinal(challenge);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An 11-digit mainland mobile number. */
	static boolean isPhoneNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	static void log(String text) {
		Log.d(TAG, text);
	}

	/** The frames sent and received, for tracing a session. */
	static void writeTrace(String text) {
		Log.v(TAG, text);
	}
}

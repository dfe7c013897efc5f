// Stand-in for the MIS Plus card reader on Bluetooth LE (a device). It advertises as "QDPLUS_"
// and its serial number, takes the bytes that zng's BLEdevice writes to its write characteristic,
// and notifies the frames that CardReader computes, in 20-byte packets. The run connects
// written() and the notifying side to the GATT connection.
package reader;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** One reader for the run: -Dreader.plus.serial, -Dreader.plus.address, the card -Dreader.card. */
public final class BluetoothReader {

	/** Where the reader's notifications go. */
	public interface Notifier {
		void notify(byte[] packet);
	}

	public static final String ADDRESS = System.getProperty("reader.plus.address", "20:16:12:08:00:02");

	private static final ByteArrayOutputStream RECEIVED = new ByteArrayOutputStream();
	private static volatile Notifier notifier;
	private static volatile int generation;

	public static final CardReader READER = new CardReader(System.getProperty("reader.plus.serial", "8800012345"),
			System.getProperty("reader.card"), new CardReader.Link() {
				@Override
				public void send(long at, byte[] frame) {
					int sent = generation;
					Thread thread = new Thread(() -> {
						try {
							Thread.sleep(Math.max(0, at - System.currentTimeMillis()));
						} catch (InterruptedException e) {
							return;
						}
						for (int i = 0; i < frame.length && sent == generation && notifier != null; i += 20) {
							notifier.notify(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
						}
					});
					thread.setDaemon(true);
					thread.start();
				}

				@Override
				public void cancel() {
					generation++;
				}
			});

	private BluetoothReader() {
	}

	public static String name() {
		return "QDPLUS_" + READER.serial;
	}

	/** A connection is made (notifier set) or dropped (null). */
	public static synchronized void connected(Notifier to) {
		notifier = to;
		RECEIVED.reset();
	}

	/** A packet that the phone wrote; each whole command frame is answered. */
	public static synchronized void written(byte[] packet) {
		RECEIVED.write(packet, 0, packet.length);
		byte[] bytes = RECEIVED.toByteArray();
		if (bytes.length >= 4) {
			int length = 4 + ((bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF));
			if (bytes.length >= length) {
				RECEIVED.reset();
				RECEIVED.write(bytes, length, bytes.length - length);
				READER.answer(Arrays.copyOf(bytes, length));
			}
		}
	}
}

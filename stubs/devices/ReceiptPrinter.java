// Stand-in for the Bluetooth receipt printer: the device end of the ESC/POS bytes that
// BluetoothPrinter writes to its serial socket, printing the text (GBK) line by line.
package devices;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes ESC/POS: ESC, GS and FS commands set the format and print nothing; other bytes are GBK
 * text, and a line feed ends a printed line.
 */
public class ReceiptPrinter {

	public final String name;
	private final List<String> printed = new ArrayList<String>();
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	private int skip;

	public ReceiptPrinter(String name) {
		this.name = name;
	}

	/** Bytes as they come from the phone. */
	public synchronized void feed(byte[] data, int length) {
		for (int i = 0; i < length; i++) {
			int b = data[i] & 0xff;
			if (skip > 0) {
				skip--;
			} else if (b == 0x1b || b == 0x1d) {
				int next = i + 1 < length ? data[i + 1] & 0xff : 0;
				// ESC @, ESC 2 and FS-style commands have no argument; the rest have one.
				skip = next == 0x40 || next == 0x32 ? 1 : 2;
			} else if (b == 0x1c) {
				skip = 1;
			} else if (b == 0x0a) {
				printed.add(new String(line.toByteArray(), Charset.forName("GBK")));
				line.reset();
			} else {
				line.write(b);
			}
		}
	}

	/** The lines printed so far. */
	public synchronized List<String> printed() {
		return new ArrayList<String>(printed);
	}
}

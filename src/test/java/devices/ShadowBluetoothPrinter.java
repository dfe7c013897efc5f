package devices;

import com.prilalix.userinfo.bluetooth.BluetoothPrinter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * For tests of the screens that hold the receipt printer: BluetoothPrinter's serial UUID is blank
 * in the first commit (hidden), so its static set-up throws. This skips that set-up and gives the
 * one printer, which then finds no printer to connect to, as when none is set.
 */
@Implements(BluetoothPrinter.class)
public class ShadowBluetoothPrinter {

	private static BluetoothPrinter printer;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static synchronized BluetoothPrinter getInstance() {
		if (printer == null) {
			printer = ReflectionHelpers.callConstructor(BluetoothPrinter.class);
		}
		return printer;
	}
}

package reader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** A Bluetooth LE scan finds the MIS Plus reader stand-in, advertising under its name. */
@Implements(BluetoothAdapter.class)
public class ShadowReaderAdapter extends ShadowBluetoothAdapter {

	@Implementation
	protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
		boolean started = super.startLeScan(callback);
		BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BluetoothReader.ADDRESS);
		shadowOf(reader).setName(BluetoothReader.name());
		new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onLeScan(reader, -50, new byte[0]), 200);
		return started;
	}
}

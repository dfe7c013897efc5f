package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Puts the stand-in reader behind Robolectric's Bluetooth shadows: the adapter knows it by its
 * address and name, a GATT connection to it finds its serial service, what the phone writes to
 * the characteristic goes to the reader, and its answers come back as notifications.
 */
public final class ReaderLink {

	private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	private ReaderLink() {
	}

	/** Switches Bluetooth on and makes the reader reachable at mac. */
	public static BluetoothDevice attach(final MposReader reader, final String mac) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(reader.name);
		shadowOf(device).setGattConnectionInterceptor(gatt -> connect(reader, mac, gatt));
		return device;
	}

	private static void connect(final MposReader reader, final String mac, final BluetoothGatt gatt) {
		final ExecutorService air = Executors.newSingleThreadExecutor();
		final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		BluetoothGattCharacteristic serial = new BluetoothGattCharacteristic(CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE) {
			@Override
			public boolean setValue(byte[] value) {
				for (final byte[] reply : reader.receive(value)) {
					air.execute(() -> {
						BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
						synchronized (notify) {
							notify.setValue(reply);
							callback.onCharacteristicChanged(gatt, notify);
						}
					});
				}
				return super.setValue(value);
			}
		};
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(serial);
		shadowOf(gatt).addDiscoverableService(service);
		air.execute(() -> shadowOf(gatt).notifyConnection(mac));
	}
}

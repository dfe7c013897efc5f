package reader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Joins Bluetooth LE to the MIS Plus reader stand-in: a GATT connection to its address gets the
 * reader's service (write characteristic ff01, notifying ff02), what the phone writes goes to
 * BluetoothReader.written, and what the reader notifies reaches the phone's callback. Named in
 * @Config(shadows = ...) with ShadowReaderAdapter; switchOn() gives the phone Bluetooth LE, on.
 */
@Implements(BluetoothDevice.class)
public class ShadowBluetoothReader extends ShadowBluetoothDevice {

	@RealObject
	private BluetoothDevice device;

	private static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");

	public static void switchOn() {
		PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(manager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
		shadowOf(manager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@Implementation
	protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
		if (!BluetoothReader.ADDRESS.equals(device.getAddress())) {
			return super.connectGatt(context, autoConnect, callback);
		}
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notifying = new BluetoothGattCharacteristic(
				UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notifying.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notifying);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGatt[] gatt = new BluetoothGatt[1];
		gatt[0] = super.connectGatt(context, autoConnect, new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				callback.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				callback.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				callback.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
				BluetoothReader.written(characteristic.getValue());
				callback.onCharacteristicWrite(g, characteristic, status);
			}
		});
		shadowOf(gatt[0]).addDiscoverableService(service);
		BluetoothReader.connected(packet -> {
			synchronized (notifying) {
				notifying.setValue(packet);
				callback.onCharacteristicChanged(gatt[0], notifying);
			}
		});
		new Handler(Looper.getMainLooper()).postDelayed(() -> gatt[0].connect(), 100);
		return gatt[0];
	}
}

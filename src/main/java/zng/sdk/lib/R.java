package zng.sdk.lib;

public final class R {
	public static final class attr {
	}

	public static final class string {
		public static int app_name = 0x7f020000;

		public static int ble_not_supported = 0x7f020001;

		public static int bt_not_supported = 0x7f020002;

		public static int label_data = 0x7f020003;

		public static int label_device_address = 0x7f020004;

		public static int label_state = 0x7f020005;

		public static int no_data = 0x7f020006;

		public static int connected = 0x7f020007;

		public static int disconnected = 0x7f020008;

		public static int title_devices = 0x7f020009;

		public static int error_bluetooth_not_supported = 0x7f02000a;

		public static int unknown_device = 0x7f02000b;

		public static int unknown_characteristic = 0x7f02000c;

		public static int unknown_service = 0x7f02000d;

		public static int menu_connect = 0x7f02000e;

		public static int menu_disconnect = 0x7f02000f;

		public static int menu_scan = 0x7f020010;

		public static int menu_stop = 0x7f020011;
	}
}

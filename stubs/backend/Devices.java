// Stand-in for the payment servers: binding card readers to a merchant, and the list of bound ones.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers 接口_机具绑定, 接口_机具绑定检查 and 接口_机具信息补全. A serial number is bound to one
 * merchant at a time; the list ("小精灵绑定列表") gives each of the merchant's devices with its type,
 * serial and MAC, and a bound device's MAC can be given later.
 */
final class Devices {

	static final class Device {
		String account;
		String type;
		String sn;
		String mac;
	}

	static final List<Device> devices = new ArrayList<Device>();

	private Devices() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_机具绑定", (request, store) -> Repay.signedIn(request, store, account -> {
			String sn = request.get("设备序列号");
			if (sn.isEmpty()) {
				return PaymentServers.refuse("设备序列号为空");
			}
			Device device = find(sn);
			if (device != null && !device.account.equals(account.code)) {
				return PaymentServers.refuse("该设备已被其他商户绑定");
			}
			if (device == null) {
				device = new Device();
				device.account = account.code;
				device.sn = sn;
				devices.add(device);
			}
			device.type = request.get("设备类型");
			device.mac = request.get("mac地址");
			return PaymentServers.ok("绑定成功，设备" + sn + "可以使用了");
		}));

		handlers.put("接口_机具绑定检查", (request, store) -> Repay.signedIn(request, store, account -> {
			JSONArray list = new JSONArray();
			for (Device device : devices) {
				if (device.account.equals(account.code)) {
					list.put(new JSONObject().put("设备类型", device.type).put("小精灵编号", device.sn)
							.put("mac地址", device.mac));
				}
			}
			return PaymentServers.ok("成功").put("小精灵绑定列表", list);
		}));

		handlers.put("接口_机具信息补全", (request, store) -> Repay.signedIn(request, store, account -> {
			Device device = find(request.get("设备序列号"));
			if (device == null || !device.account.equals(account.code)) {
				return PaymentServers.refuse("设备未绑定");
			}
			device.mac = request.get("mac地址");
			return PaymentServers.ok("成功");
		}));
	}

	static Device find(String sn) {
		for (Device device : devices) {
			if (device.sn.equals(sn)) {
				return device;
			}
		}
		return null;
	}
}

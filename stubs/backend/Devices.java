// Stand-in for the payment servers: binding card readers to a merchant, and the list of bound ones.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers 接口_机具绑定, 接口_机具绑定检查 (and 接口_机具信息, the same list) and 接口_机具信息补全. A serial number that the store
 * knows as issued is bound to one merchant at a time; the list ("小精灵绑定列表") gives each of the merchant's devices with its type,
 * serial and MAC, and a bound device's MAC can be given later. 接口_机具绑定列表 lists them with
 * their MAC and bind date; 接口_机具解绑查询 and 接口_机具解绑 (the login password checked) unbind one;
 * 接口_支持机具列表 names the types that may be added. 接口_微信商户申请 takes a merchant's request for a
 * QR-code display stand, once ("结果" 2), with the phone to call; asked without 是否申请, it answers
 * whether the merchant has asked ("结果" 1) or not (3), with the merchant's QR-code link.
 * 接口_机具状态 lists the devices as 接口_机具绑定列表 does; 接口_新手引导 tells which of the newcomer's
 * tasks the merchant has done ("1"): a device bound, a payment made, an urgent settlement, a
 * withdrawal.
 */
final class Devices {

	static final class Device {
		String account;
		String type;
		String sn;
		String mac;
		String bound = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	static final List<Device> devices = new ArrayList<Device>();
	/** The merchants that asked for a display stand, with the phone to call. */
	static final Map<String, String> standRequests = new java.util.HashMap<String, String>();

	private Devices() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_机具绑定", (request, store) -> Repay.signedIn(request, store, account -> {
			String sn = request.get("设备序列号");
			if (sn.isEmpty()) {
				return PaymentServers.refuse("设备序列号为空");
			}
			if (!store.serials.contains(sn)) {
				return PaymentServers.refuse("设备序列号不存在");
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

		handlers.put("接口_机具信息", (request, store) -> handlers.get("接口_机具绑定检查").answer(request, store));

		handlers.put("接口_新手引导", (request, store) -> {
			Store.Account account = store.account(request.get("商户编号"));
			if (account == null) {
				return PaymentServers.refuse("商户不存在");
			}
			return PaymentServers.ok("成功").put("新手引导列表", new JSONArray().put(tasks(store, account)));
		});

		handlers.put("接口_机具状态", (request, store) -> handlers.get("接口_机具绑定列表").answer(request, store));
		handlers.put("接口_机具绑定列表", (request, store) -> Repay.signedIn(request, store, account -> {
			JSONArray list = new JSONArray();
			for (Device device : devices) {
				if (device.account.equals(account.code)) {
					list.put(new JSONObject().put("设备类型", device.type).put("小精灵编号", device.sn)
							.put("mac地址", device.mac).put("绑定时间", device.bound).put("用户备注", ""));
				}
			}
			return list.length() == 0 ? PaymentServers.refuse("没有绑定的机具")
					: PaymentServers.ok("成功").put("小精灵绑定列表", list);
		}));

		handlers.put("接口_支持机具列表", (request, store) -> Repay.signedIn(request, store, account -> PaymentServers
				.ok("成功").put("支持设备", store.supportedDevices).put("mpos_flag", "1")
				.put("mpos_msg", "").put("pos_flag", "1").put("pos_msg", "").put("费率显示_NEW", "")));

		handlers.put("接口_微信商户申请", (request, store) -> Repay.signedIn(request, store, account -> {
			String qrCode = "https://pos.example" + ScanPayments.PAY_PATH + "?merchant=" + account.code;
			if (!"是".equals(request.get("是否申请"))) {
				return PaymentServers.ok("查询成功").put("结果", standRequests.containsKey(account.code) ? "1" : "3")
						.put("二维码地址", qrCode);
			}
			if (standRequests.containsKey(account.code)) {
				return PaymentServers.ok("您已申请，请等待客服联系").put("二维码地址", qrCode);
			}
			standRequests.put(account.code, request.get("联系电话"));
			return PaymentServers.ok("申请成功").put("结果", "2").put("二维码地址", qrCode);
		}));

		handlers.put("接口_机具解绑查询", (request, store) -> Repay.signedIn(request, store, account -> {
			Device device = find(request.get("设备序列号"));
			if (device == null || !device.account.equals(account.code)) {
				return PaymentServers.refuse("设备未绑定");
			}
			return PaymentServers.ok("成功").put("是否包月机具", "0").put("包月起始申请日期", "")
					.put("绑定日期", device.bound).put("机具类型", device.type);
		}));

		handlers.put("接口_机具解绑", (request, store) -> Repay.signedIn(request, store, account -> {
			Device device = find(request.get("设备序列号"));
			if (device == null || !device.account.equals(account.code)) {
				return PaymentServers.refuse("设备未绑定");
			}
			if (!account.password.equals(request.get("登录密码"))) {
				return PaymentServers.refuse("登录密码错误");
			}
			devices.remove(device);
			return PaymentServers.ok("解绑成功");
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

	/** The merchant's newcomer tasks, each "1" once done. */
	static JSONObject tasks(Store store, Store.Account account) throws JSONException {
		String bound = "0", paid = "0", urgent = "0", withdrawn = "0";
		for (Device device : devices) {
			bound = device.account.equals(account.code) ? "1" : bound;
		}
		for (Store.Transaction transaction : store.transactions) {
			if (transaction.account.equals(account.code)) {
				paid = "订单号付款".equals(transaction.kind) ? "1" : paid;
				urgent = transaction.kind.contains("加急") ? "1" : urgent;
				withdrawn = "提现".equals(transaction.kind) ? "1" : withdrawn;
			}
		}
		return new JSONObject().put("首次成功绑定设备", bound).put("首次成功交易", paid).put("首次加急结算", urgent)
				.put("首次成功提现", withdrawn);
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

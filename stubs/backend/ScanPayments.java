// Stand-in for the payment servers: QR-code payments, both ways (the merchant shows a code that the
// customer's wallet pays, or scans the code that the customer's wallet shows), and their cancels.
package backend;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders are kept in Store.scanOrders. A shown code's content is a pay link on this server
 * (PAY_PATH?order=NO); opening it is the customer paying. A scanned wallet code is 18 digits and
 * pays once; up to PASSWORD_FREE it pays at once, above it the order waits until the customer
 * confirms through the same pay link. A shown code that is not paid within the setting
 * backend.codeExpirySeconds (120 by default) expires. A paid order joins the store's transactions.
 */
final class ScanPayments {

	static final String PAY_PATH = "/center/qrpay";
	private static final BigDecimal PASSWORD_FREE = new BigDecimal("1000");

	/** One order; status "0" waiting, "1" paid, "-1" failed or cancelled. */
	static final class Order {
		String number;
		String merchant;
		String amount;
		String payCode;
		/** The records' kind: 微信支付, 京东支付, 支付宝支付 or 民生支付. */
		String kind;
		String status = "0";
		String reason = "";
		long expires = Long.MAX_VALUE;
	}

	private static int lastNumber;

	private ScanPayments() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers, Map<String, PaymentServers.PathHandler> paths) {
		for (String type : new String[] {"接口_微信二维码支付", "接口_京东二维码支付", "接口_银行二维码支付"}) {
			handlers.put(type, (request, store) -> showCode(request, store, kind(type)));
		}
		for (String type : new String[] {"接口_微信二维码支付状态", "接口_京东二维码支付状态", "接口_银行二维码支付状态"}) {
			handlers.put(type, ScanPayments::codeStatus);
		}
		for (String type : new String[] {"接口_微信被扫支付", "接口_支付宝被扫支付", "接口_京东钱包被扫支付"}) {
			handlers.put(type, (request, store) -> payScanned(request, store, kind(type)));
		}
		for (String type : new String[] {"接口_微信被扫支付状态", "接口_支付宝被扫支付状态", "接口_京东钱包被扫支付状态"}) {
			handlers.put(type, ScanPayments::scannedStatus);
		}
		handlers.put("接口_扫码支付撤销", ScanPayments::cancel);
		paths.put(PAY_PATH, (query, store) -> {
			Order order = store.scanOrders.get(query.replaceFirst("^order=", ""));
			if (order == null || !"0".equals(order.status) || System.currentTimeMillis() >= order.expires) {
				return order == null ? "订单不存在" : "订单已结束";
			}
			paid(store, order);
			return "支付成功：￥" + order.amount;
		});
	}

	private static boolean signedIn(PaymentServers.Request request, Store store) {
		Store.Account account = store.signedIn(request.get("商户访问凭证"));
		return account != null && account.code.equals(request.get("商户编号"));
	}

	private static JSONObject fail(String description) throws JSONException {
		return new JSONObject().put("结果", "-1").put("结果描述", description);
	}

	/** A paid order joins the merchant's transactions, which the records list shows. */
	private static void paid(Store store, Order order) {
		order.status = "1";
		store.addTransaction(order.merchant, order.kind, "", order.amount, "交易成功");
	}

	private static String kind(String type) {
		return type.contains("微信") ? "微信支付" : type.contains("京东") ? "京东支付"
				: type.contains("支付宝") ? "支付宝支付" : "民生支付";
	}

	private static Order newOrder(Store store, PaymentServers.Request request, String kind) {
		Order order = new Order();
		order.kind = kind;
		order.number = String.format("QR%012d", ++lastNumber);
		order.merchant = request.get("商户编号");
		order.amount = request.get("交易金额");
		store.scanOrders.put(order.number, order);
		return order;
	}

	private static JSONObject showCode(PaymentServers.Request request, Store store, String kind) throws JSONException {
		if (!signedIn(request, store)) {
			return fail("登录已失效，请重新登录");
		}
		if (CardPayments.amount(request.get("交易金额")) == null) {
			return fail("交易金额无效");
		}
		Order order = newOrder(store, request, kind);
		order.expires = System.currentTimeMillis() + 1000L * Long.getLong("backend.codeExpirySeconds", 120L);
		return PaymentServers.ok("成功").put("订单号", order.number)
				.put("url", "https://pos.example" + PAY_PATH + "?order=" + order.number);
	}

	/** "结果" is the order's status: "1" paid, "0" waiting, "-1" ended unpaid. */
	private static JSONObject codeStatus(PaymentServers.Request request, Store store) throws JSONException {
		Order order = store.scanOrders.get(request.get("订单号"));
		if (order == null || !order.merchant.equals(request.get("商户编号"))) {
			return fail("订单不存在");
		}
		if ("0".equals(order.status) && System.currentTimeMillis() >= order.expires) {
			order.status = "-1";
			order.reason = "二维码已过期";
		}
		return new JSONObject().put("结果", order.status).put("结果描述", order.reason);
	}

	private static JSONObject payScanned(PaymentServers.Request request, Store store, String kind) throws JSONException {
		JSONObject reply = new JSONObject().put("订单号_输出", "").put("显示错误信息", "");
		BigDecimal amount = CardPayments.amount(request.get("交易金额"));
		if (!signedIn(request, store)) {
			return reply.put("结果", "-1").put("订单状态", "-1").put("结果描述", "登录已失效，请重新登录");
		}
		if (amount == null) {
			return reply.put("结果", "-1").put("订单状态", "-1").put("结果描述", "交易金额无效");
		}
		Order order = newOrder(store, request, kind);
		order.payCode = request.get("付款码");
		store.scanOrders.put(request.get("请求流水号"), order);
		if (!order.payCode.matches("\\d{18}")) {
			order.status = "-1";
			order.reason = "付款码无效，请顾客刷新付款码";
		} else if (usedBefore(store, order)) {
			order.status = "-1";
			order.reason = "付款码已使用，请顾客刷新付款码";
		} else if (amount.compareTo(PASSWORD_FREE) <= 0) {
			paid(store, order);
		} else {
			order.reason = "等待顾客输入支付密码";
		}
		return reply.put("结果", "1").put("结果描述", "成功").put("订单状态", order.status)
				.put("显示错误信息", order.reason).put("订单号_输出", order.number);
	}

	private static boolean usedBefore(Store store, Order order) {
		for (Order other : store.scanOrders.values()) {
			if (other != order && order.payCode.equals(other.payCode) && !"-1".equals(other.status)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject scannedStatus(PaymentServers.Request request, Store store) throws JSONException {
		Order order = store.scanOrders.get(request.get("请求流水号"));
		if (order == null || !order.merchant.equals(request.get("商户编号"))) {
			return fail("订单不存在").put("显示错误信息", "订单不存在").put("订单状态", "-1");
		}
		return PaymentServers.ok("成功").put("订单状态", order.status).put("显示错误信息", order.reason);
	}

	/** Cancels a waiting order, found by its order number or by the request number of a scan. */
	private static JSONObject cancel(PaymentServers.Request request, Store store) throws JSONException {
		Order order = store.scanOrders.get(request.get("订单号"));
		if (order == null || !order.merchant.equals(request.get("商户编号"))) {
			return fail("订单不存在");
		}
		if ("1".equals(order.status)) {
			return PaymentServers.refuse("订单已支付，不能撤销");
		}
		order.status = "-1";
		order.reason = "订单已撤销";
		return PaymentServers.ok("撤销成功");
	}
}

// Stand-in for the payment servers: card payments through the mPOS reader (consume, balance,
// transfer and repayment, the signature and its receipt), and the reader's parameter updates.
package backend;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card data comes as the reader sends it: "磁道数据" holds track 2 as text after FF FF and a
 * two-byte length, and the amount as EMV 9F02 (cents); the PIN comes as an ISO format 0 block
 * ("应答数据", or "密码" for a balance). The cards are the issuers' ("payerCards" in the seed:
 * number, PIN, balance); a payment takes its amount from the card and is kept as an order.
 */
final class Mpos {

	static final class Order {
		String id;
		String requestId;
		String card;
		BigDecimal amount;
		String status;
		String description;
		String time;
		String merchant;
		String merchantName;
		String kind;
	}

	static final Map<String, Order> orders = new HashMap<String, Order>();
	/** Update labels ("标识") that a reader reported as written. */
	static final Set<String> applied = new HashSet<String>();

	private Mpos() {
	}

	/**
	 * Registers each interface for the mPOS (设备类型 "MPOS"); other readers' requests go on to the
	 * handler registered before.
	 */
	static void register(Map<String, PaymentServers.Handler> handlers) {
		Map<String, PaymentServers.Handler> mine = new HashMap<String, PaymentServers.Handler>();
		answer(mine);
		for (Map.Entry<String, PaymentServers.Handler> entry : mine.entrySet()) {
			PaymentServers.Handler other = handlers.get(entry.getKey());
			PaymentServers.Handler mpos = entry.getValue();
			handlers.put(entry.getKey(), (request, store) -> other == null || "MPOS".equals(request.get("设备类型"))
					? mpos.answer(request, store) : other.answer(request, store));
		}
	}

	private static void answer(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_刷卡消费", (request, store) -> pay(request, store, "订单号付款",
				request.get("交易金额"), request.get("应答数据")));
		handlers.put("接口_刷卡转账", (request, store) -> {
			BigDecimal amount = new BigDecimal(request.get("转账金额")).add(fee(request));
			String kind = "payforcreditcard".equals(request.get("转账类型")) ? "信用卡还款" : "转账";
			if ("check".equals(request.get("转账类型"))) {
				JSONObject card = card(store, track(request.get("磁道数据")));
				return card == null ? PaymentServers.refuse("卡片无效")
						: new BigDecimal(card.getString("balance")).compareTo(amount) < 0
								? PaymentServers.refuse("余额不足") : PaymentServers.ok("校验通过");
			}
			JSONObject answer = pay(request, store, kind, amount.toPlainString(), request.get("应答数据"));
			return answer.put("转账还款金额_输出", new BigDecimal(request.get("转账金额")).setScale(2).toPlainString())
					.put("支付金额_输出", answer.getString("金额_输出"));
		});
		handlers.put("接口_余额查询", (request, store) -> {
			String pan = track(request.get("磁道数据"));
			JSONObject card = card(store, pan);
			if (card == null || !card.getString("pin").equals(pin(request.get("密码"), pan))) {
				return PaymentServers.refuse(card == null ? "卡片无效" : "密码错误");
			}
			return PaymentServers.ok("查询成功").put("余额", card.getString("balance")).put("卡号_输出", mask(pan));
		});
		handlers.put("接口_签名上传", (request, store) -> {
			Order order = orders.get(request.get("商户订单号"));
			if (order == null) {
				// Every reader but the 小精灵 uploads as "MPOS": the MIS readers' payments are CardPayments'.
				return CardPayments.upload(request, store);
			}
			if (request.get("签名图片").isEmpty()) {
				return PaymentServers.refuse("订单不存在");
			}
			JSONArray receipt = new JSONArray();
			String[][] lines = {{"商户名称", order.merchantName}, {"商户编号", order.merchant}, {"-", ""},
					{"交易类型", "消费"}, {"卡号", order.card}, {"订单号", order.id}, {"交易日期", order.time},
					{"金额", order.amount.toPlainString() + " 元"}, {"持卡人签名", ""}, {"-", ""},
					{"", "本人确认以上交易，同意将其记入本卡账户"}, {"持卡人存根", ""}};
			for (String[] line : lines) {
				receipt.put(new JSONObject().put("title", line[0]).put("content", line[1]));
			}
			return PaymentServers.ok("上传成功").put("结果列表", receipt);
		});
		handlers.put("接口_消费订单状态查询", (request, store) -> {
			Order order = orders.get(request.get("请求流水号"));
			return order == null ? PaymentServers.refuse("订单不存在") : answer(order);
		});
		handlers.put("接口_MPOS参数更新查询", (request, store) -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < store.mposUpdates.length(); i++) {
				JSONObject update = new JSONObject(store.mposUpdates.getJSONObject(i).toString());
				String label = update.getString("标识");
				if (applied.contains(label) || label.equals(request.get("G2版本"))) {
					continue;
				}
				if (update.has("文件")) {
					update.put("MD5", md5(update.getString("文件"))).put("下载地址", "https://update.mpos.example/g2/" + label + ".txt");
					update.remove("文件");
				}
				list.put(update);
			}
			return PaymentServers.ok("成功").put("升级列表", list);
		});
		handlers.put("接口_MPOS参数更新结果", (request, store) -> {
			String[][] results = {{"公钥版本", "公钥更新结果"}, {"AID版本", "AID更新结果"}, {"G2版本", "G2更新结果"}};
			for (String[] result : results) {
				if ("成功".equals(request.get(result[1]))) {
					applied.add(request.get(result[0]));
				}
			}
			return PaymentServers.ok("已记录");
		});
	}

	private static BigDecimal fee(PaymentServers.Request request) {
		return request.get("手续费").isEmpty() ? BigDecimal.ZERO : new BigDecimal(request.get("手续费"));
	}

	/**
	 * Takes amount (yuan; when empty, the reader's 9F02) from the card, with its PIN, for the
	 * merchant signed in with the ticket.
	 */
	private static JSONObject pay(PaymentServers.Request request, Store store, String kind, String amountText,
			String pinBlock) throws JSONException {
		Store.Account merchant = store.signedIn(request.get("商户访问凭证"));
		String data = request.get("磁道数据");
		String pan = track(data);
		Order order = new Order();
		order.id = "MP" + System.currentTimeMillis() + orders.size();
		order.requestId = request.get("请求流水号");
		order.card = mask(pan);
		int at = data.indexOf("9f0206");
		order.amount = !amountText.isEmpty() ? new BigDecimal(amountText)
				: at < 0 ? BigDecimal.ZERO : new BigDecimal(data.substring(at + 6, at + 18)).movePointLeft(2);
		order.time = Store.time(new Date());
		order.kind = kind;
		JSONObject card = card(store, pan);
		if (merchant == null) {
			order.description = "登录已失效";
		} else if (card == null) {
			order.description = "卡片无效";
		} else if (!card.getString("pin").equals(pin(pinBlock, pan))) {
			order.description = "密码错误";
		} else if (new BigDecimal(card.getString("balance")).compareTo(order.amount) < 0) {
			order.description = "余额不足";
		} else {
			card.put("balance", new BigDecimal(card.getString("balance")).subtract(order.amount).toPlainString());
			order.merchant = merchant.code;
			order.merchantName = merchant.name;
			order.status = "1";
			order.description = "交易成功";
			store.addTransaction(merchant.code, kind, "mPOS", order.amount.toPlainString(), "交易成功");
		}
		if (order.status == null) {
			order.status = "2";
		}
		orders.put(order.id, order);
		return answer(order);
	}

	private static JSONObject answer(Order order) throws JSONException {
		JSONObject answer = "1".equals(order.status) ? PaymentServers.ok(order.description)
				: PaymentServers.refuse(order.description);
		return answer.put("订单状态", order.status).put("客户端订单号_输出", order.id).put("请求流水号_输出", order.requestId)
				.put("金额_输出", order.amount.setScale(2).toPlainString()).put("卡号_输出", order.card)
				.put("修改时间", order.time);
	}

	/** The card number of track 2, as the reader sends it (FF FF, length, the track as text). */
	static String track(String hex) {
		if (hex.length() < 8 || !hex.startsWith("ffff")) {
			return "";
		}
		int length = Integer.parseInt(hex.substring(4, 8), 16);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length && 8 + 2 * i + 2 <= hex.length(); i++) {
			text.append((char) Integer.parseInt(hex.substring(8 + 2 * i, 10 + 2 * i), 16));
		}
		int separator = text.indexOf("=");
		return separator < 0 ? text.toString() : text.substring(0, separator);
	}

	/** The PIN in an ISO format 0 block for this card number, or "" when it can't be read. */
	static String pin(String block, String pan) {
		if (block.length() != 16 || pan.length() < 13) {
			return "";
		}
		String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
		StringBuilder clear = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			clear.append(Integer.toHexString(Character.digit(block.charAt(i), 16) ^ Character.digit(panField.charAt(i), 16)));
		}
		int length = Character.digit(clear.charAt(1), 16);
		return clear.charAt(0) != '0' || length < 4 || length > 12 ? "" : clear.substring(2, 2 + length);
	}

	static JSONObject card(Store store, String pan) throws JSONException {
		for (int i = 0; i < store.payerCards.length(); i++) {
			if (store.payerCards.getJSONObject(i).getString("number").equals(pan)) {
				return store.payerCards.getJSONObject(i);
			}
		}
		return null;
	}

	private static String mask(String pan) {
		return pan.length() < 10 ? pan : pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
	}

	/** The MD5 of the file at path, as the app's Md5Util gives it. */
	private static String md5(String path) throws JSONException {
		try {
			return Home.md5(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			throw new JSONException(e.toString());
		}
	}
}

// Stand-in for the payment servers: card payments by swipe on the audio-jack reader (driver list,
// payment check and payment, transfer and repayment, balance query, order queries, receipt by SMS,
// signature upload).
package backend;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the interfaces of index.swipe. The card comes from the track data that the reader sends
 * (its first byte the length of the card number, then the number in BCD, padded with F); the PIN
 * ("扩展信息", or "密码" for the balance query) from the 小精灵's ISO 9564 format 0 PIN block, or
 * as the MIS readers send it, typed. The card, its PIN and balance are the issuers' (payerCards);
 * a card may pay DAILY_LIMIT a day. From LARGE on, the cardholder confirms first and the issuer
 * answers later: the payment stays unknown (订单状态 0) until its order is queried.
 */
final class CardPayments {

	static final BigDecimal DAILY_LIMIT = new BigDecimal("50000");
	static final BigDecimal LARGE = new BigDecimal("10000");
	/** The drivers on offer: serial prefix and version, driver type, class. */
	static final String[][] DRIVERS = {{"2126", "t", "26", "com.prilalix.adx.t26.QDLink"},
			{"2213", "o", "13", "com.prilalix.adx.o13.QDLink"}, {"2214", "o", "14", "com.prilalix.adx.o14.QDLink"}};

	static final class Order {
		String requestId;
		String account;
		String card;
		/** The issuer's card (payerCards): number, pin, balance. */
		JSONObject payer;
		BigDecimal amount;
		/** 1 paid, 0 unknown, -1 refused. */
		String state;
		String orderNo;
		String reason;
		Date time = new Date();
		String phone;
		String signature;
		Store.Transaction transaction;
		/** A transfer's or repayment's payee and amounts, as its answers carry them; else empty. */
		JSONObject transfer = new JSONObject();
	}

	/** By the request number that the app sent ("请求流水号", later "商户订单号"). */
	static final Map<String, Order> orders = new HashMap<String, Order>();
	/** What each card paid today. */
	static final Map<String, BigDecimal> paid = new HashMap<String, BigDecimal>();

	private CardPayments() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_驱动列表", (request, store) -> {
			JSONArray drivers = new JSONArray();
			for (String[] driver : DRIVERS) {
				drivers.put(new JSONObject().put("os", "android").put("type", driver[0]).put("name", "小精灵")
						.put("drivertype", driver[1]).put("driverversion", driver[2]).put("driver", driver[3])
						.put("eqstyle", "audio"));
			}
			return PaymentServers.ok("成功").put("驱动列表", drivers);
		});
		handlers.put("接口_刷卡消费", (request, store) -> Repay.signedIn(request, store, account -> {
			String card = card(request.get("磁道数据"));
			BigDecimal amount = amount(request.get("交易金额"));
			if (card == null || amount == null) {
				return PaymentServers.refuse("刷卡数据无效，请重新刷卡");
			}
			String pinBlock = request.get("扩展信息");
			if (pinBlock.isEmpty()) {
				return check(amount, request.get("应答数据"));
			}
			return pay(store, account, request, card, amount, pinBlock, "订单号付款");
		}));
		// A transfer or repayment: the amount and fee are paid from the card, as a payment is.
		handlers.put("接口_刷卡转账", (request, store) -> Repay.signedIn(request, store, account -> {
			String card = card(request.get("磁道数据"));
			BigDecimal amount = amount(request.get("转账金额"));
			BigDecimal fee = request.get("手续费").isEmpty() ? BigDecimal.ZERO : amount(request.get("手续费"));
			if (card == null || amount == null || fee == null) {
				return PaymentServers.refuse("刷卡数据无效，请重新刷卡");
			}
			String pinBlock = request.get("扩展信息");
			if (pinBlock.isEmpty()) {
				return check(amount.add(fee), request.get("应答数据"));
			}
			String kind = "payforcreditcard".equals(request.get("转账类型")) ? "信用卡还款" : "转账";
			pay(store, account, request, card, amount.add(fee), pinBlock, kind);
			Order order = orders.get(request.get("请求流水号"));
			order.transfer.put("转账还款金额_输出", amount.setScale(2).toPlainString())
					.put("收款人名称_输出", request.get("收款人名称")).put("收款人卡号_输出", request.get("收款人卡号"))
					.put("收款卡名称_输出", request.get("收款卡名称"));
			return answer(order);
		}));
		handlers.put("接口_余额查询", (request, store) -> Repay.signedIn(request, store, account -> {
			String card = card(request.get("磁道数据"));
			if (card == null) {
				return PaymentServers.refuse("刷卡数据无效，请重新刷卡");
			}
			if (request.get("密码").isEmpty()) {
				return PaymentServers.ok("请输入密码");
			}
			JSONObject payer = Mpos.card(store, card);
			if (payer == null || !payer.getString("pin").equals(pin(request, request.get("密码"), card))) {
				return PaymentServers.refuse(payer == null ? "卡片无效" : "密码错误");
			}
			return PaymentServers.ok("查询成功").put("卡号_输出", card)
					.put("余额_输出", new BigDecimal(payer.getString("balance")).setScale(2).toPlainString());
		}));
		for (String query : new String[] {"接口_消费订单状态查询", "接口_转账订单状态查询"}) {
			handlers.put(query, (request, store) -> {
				Order order = orders.get(request.get("请求流水号"));
				if (order == null) {
					return PaymentServers.refuse("订单不存在");
				}
				if ("0".equals(order.state)) {
					settle(order);
				}
				return answer(order);
			});
		}
		handlers.put("接口_电子小票手机号", (request, store) -> {
			Order order = orders.get(request.get("请求流水号"));
			String phone = request.get("付款人手机号");
			if (order == null || !"1".equals(order.state)) {
				return PaymentServers.refuse("订单不存在");
			}
			order.phone = phone;
			return PaymentServers.ok("电子小票已发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
		});
		handlers.put("接口_签名上传", CardPayments::upload);
	}

	/** A paid order's signature, found by its number among the merchant's card payments, whatever reader sent it. */
	static JSONObject upload(PaymentServers.Request request, Store store) throws JSONException {
		Order order = orders.get(request.get("商户订单号"));
		if (order == null || !"1".equals(order.state) || !order.account.equals(request.get("商户编号"))) {
			return PaymentServers.refuse("订单不存在");
		}
		if (!isPng(request.get("签名图片"))) {
			return PaymentServers.refuse("签名图片无效");
		}
		order.signature = request.get("签名图片");
		return PaymentServers.ok("上传成功").put("结果列表", slip(store, order));
	}

	/** Before the PIN: large amounts ask the cardholder to confirm, as answer bit 1. */
	static JSONObject check(BigDecimal amount, String answers) throws JSONException {
		if (amount.compareTo(LARGE) >= 0 && !answers.endsWith("1")) {
			JSONObject question = new JSONObject().put("problem_type", "2").put("title", "大额交易确认")
					.put("problem_text", "本笔交易金额" + amount.toPlainString() + "元，请确认由持卡人本人操作")
					.put("answer_yes_text", "确认").put("answer_no_text", "取消").put("if_cancel", "1")
					.put("problem_number", "1");
			return new JSONObject().put("结果", "2").put("结果描述", "请确认交易").put("answer_data_输出", answers)
					.put("problem_list", new JSONArray().put(question));
		}
		return PaymentServers.ok("请输入密码");
	}

	static JSONObject pay(Store store, Store.Account account, PaymentServers.Request request, String card,
			BigDecimal amount, String pinBlock, String kind) throws JSONException {
		Order order = new Order();
		order.requestId = request.get("请求流水号");
		order.account = account.code;
		order.card = card;
		order.amount = amount;
		order.orderNo = "D" + System.currentTimeMillis() + orders.size();
		order.payer = Mpos.card(store, card);
		orders.put(order.requestId, order);
		if (order.payer == null || !order.payer.getString("pin").equals(pin(request, pinBlock, card))) {
			order.state = "-1";
			order.reason = order.payer == null ? "卡片无效" : "密码错误";
		} else if (amount.compareTo(LARGE) >= 0) {
			order.state = "0";
			order.reason = "交易结果未知，请查询";
			order.transaction = store.addTransaction(account.code, kind, "小精灵", amount.toPlainString(), "处理中");
			order.transaction.deviceSn = request.get("设备序列号");
		} else {
			order.transaction = store.addTransaction(account.code, kind, "小精灵", amount.toPlainString(), "处理中");
			order.transaction.deviceSn = request.get("设备序列号");
			settle(order);
		}
		return answer(order);
	}

	/** The issuer's answer: paid from the card's balance while its day stays within DAILY_LIMIT. */
	static void settle(Order order) throws JSONException {
		BigDecimal total = paidToday(order.card).add(order.amount);
		BigDecimal balance = new BigDecimal(order.payer.getString("balance"));
		if (total.compareTo(DAILY_LIMIT) > 0 || balance.compareTo(order.amount) < 0) {
			order.state = "-1";
			order.reason = total.compareTo(DAILY_LIMIT) > 0 ? "超出单卡当日交易限额" : "余额不足";
			order.transaction.status = "交易失败";
		} else {
			order.state = "1";
			order.reason = "交易成功";
			paid.put(order.card, total);
			order.payer.put("balance", balance.subtract(order.amount).toPlainString());
			order.transaction.status = "交易成功";
		}
		order.time = new Date();
	}

	static JSONObject answer(Order order) throws JSONException {
		JSONObject reply = new JSONObject(order.transfer.toString()).put("结果", "-1".equals(order.state) ? "0" : "1")
				.put("结果描述", order.reason).put("订单状态", order.state);
		String amount = order.amount.setScale(2).toPlainString();
		return reply.put("金额_输出", amount).put("支付金额_输出", amount).put("卡号_输出", order.card)
				.put("卡名称_输出", order.card.startsWith("62") ? "银联卡" : "银行卡").put("订单号_输出", order.orderNo)
				.put("客户端订单号_输出", order.requestId).put("修改时间", Store.time(order.time));
	}

	/** The lines of the receipt that the success screen prints. */
	static JSONArray slip(Store store, Order order) throws JSONException {
		Store.Account account = store.account(order.account);
		String[][] lines = {{"title", ""}, {"商户名称", account.name}, {"商户编号", account.code},
				{"卡号", order.card.substring(0, 6) + "******" + order.card.substring(order.card.length() - 4)},
				{"交易类型", "消费"}, {"金额", order.amount.setScale(2).toPlainString()}, {"订单号", order.orderNo},
				{"时间", Store.time(order.time)}, {"-", ""}, {"持卡人签名", ""}, {"持卡人存根", ""}};
		JSONArray slip = new JSONArray();
		for (String[] line : lines) {
			slip.put(new JSONObject().put("title", line[0]).put("content", line[1]));
		}
		return slip;
	}

	static BigDecimal paidToday(String card) {
		return paid.containsKey(card) ? paid.get(card) : BigDecimal.ZERO;
	}

	/**
	 * The card number in the reader's track data, or null. The MIS readers' track starts with a
	 * four-byte header (five after FFFF), as CommonUtils.parseHexPayload reads it.
	 */
	static String card(String track) {
		String card = card(track, 0);
		return card != null ? card : card(track, track.startsWith("FFFF") ? 10 : 8);
	}

	private static String card(String track, int at) {
		try {
			int length = Integer.parseInt(track.substring(at, at + 2), 16);
			String card = track.substring(at + 2, at + 2 + 2 * length).toUpperCase().replace("F", "");
			return card.matches("\\d{13,19}") ? card : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The amount in yuan, positive with at most two decimals, or null. */
	static BigDecimal amount(String text) {
		try {
			BigDecimal amount = new BigDecimal(text);
			return amount.signum() > 0 && amount.scale() <= 2 ? amount : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The PIN that the reader sent: the 小精灵's answer (its length byte, then the ISO 9564 format 0
	 * block, read with the card's number), the MIS readers' PIN as typed; null when unreadable.
	 */
	static String pin(PaymentServers.Request request, String sent, String card) {
		if (!"小精灵".equals(request.get("设备类型"))) {
			return sent;
		}
		return sent.matches("[0-9A-Fa-f]{18}") ? Mpos.pin(sent.substring(2), card) : null;
	}

	static boolean isPng(String base64) {
		try {
			byte[] image = Base64.getDecoder().decode(base64);
			return image.length > 8 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}

// Stand-in for the payment servers: credit-card repayment (opening, cards, repay orders and the
// card payments pledged to them).
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the interfaces of index.helppay. A repay order of type 交易抵押 is paid by a card payment
 * (a transaction of kind 订单号付款) that the merchant makes after it for its amount and fee: that
 * payment is its pledge, and the order is 信用卡还款成功.
 */
final class Repay {

	/** The fee, in percent of the amount. */
	static final BigDecimal RATE = new BigDecimal("0.60");
	/** What one merchant may have open in repay orders at a time. */
	static final BigDecimal LIMIT = new BigDecimal("20000");
	static final String POLICY = "按还款金额收取 0.6% 手续费，以刷卡交易抵押，预计 5 分钟内到账";
	/** Issuers by the card number's first six digits. */
	static final String[][] ISSUERS = {{"622588", "招商银行"}, {"625965", "招商银行"}, {"622155", "工商银行"},
			{"625911", "光大银行"}, {"622836", "农业银行"}, {"436742", "建设银行"}, {"409666", "中国银行"}};

	static final class Card {
		String account;
		String number;
		String bank;
		String gid;
	}

	static final class Order {
		String id;
		String account;
		Card card;
		BigDecimal amount;
		BigDecimal fee;
		String state = "信用卡还款申请中";
		Date created = new Date();
		Date updated = created;
		Store.Transaction transaction;
		final List<Store.Transaction> pledge = new ArrayList<Store.Transaction>();
	}

	static final Set<String> opened = new HashSet<String>();
	static final List<Card> cards = new ArrayList<Card>();
	static final List<Order> orders = new ArrayList<Order>();

	private Repay() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_还款开通信息", (request, store) -> signedIn(request, store, account -> {
			String isOpened = opened.contains(account.code) ? "1" : "0";
			JSONObject info = new JSONObject().put("是否开通", isOpened).put("标题", "帮你还")
					.put("介绍内容", "用刷卡交易抵押，替你还信用卡").put("政策", POLICY).put("费率", RATE.toPlainString());
			return PaymentServers.ok("成功").put("是否开通", isOpened).put("结果集", new JSONArray().put(info));
		}));
		handlers.put("接口_还款开通", (request, store) -> signedIn(request, store, account -> {
			opened.add(account.code);
			return PaymentServers.ok("开通成功");
		}));
		handlers.put("接口_还款商户信息", (request, store) -> signedIn(request, store, account -> {
			JSONArray list = new JSONArray();
			for (Card card : cards) {
				if (card.account.equals(account.code)) {
					list.put(new JSONObject().put("银行卡号", card.number).put("银行开户行", card.bank)
							.put("银行卡GID", card.gid));
				}
			}
			return merchantInfo(account).put("结果集2", list);
		}));
		handlers.put("接口_商户信息", (request, store) -> signedIn(request, store, Repay::merchantInfo));
		handlers.put("接口_还款信用卡添加", (request, store) -> signedIn(request, store, account -> {
			String number = request.get("信用卡号");
			if (!number.matches("\\d{13,19}") || !luhn(number)) {
				return PaymentServers.refuse("信用卡卡号有误");
			}
			String bank = null;
			for (String[] issuer : ISSUERS) {
				bank = number.startsWith(issuer[0]) ? issuer[1] : bank;
			}
			if (bank == null) {
				return PaymentServers.refuse("暂不支持该发卡行");
			}
			if (card(account, number, false) != null) {
				return PaymentServers.refuse("该信用卡已添加");
			}
			Card card = new Card();
			card.account = account.code;
			card.number = number;
			card.bank = bank;
			card.gid = Store.newTicket();
			cards.add(card);
			return PaymentServers.ok("添加成功");
		}));
		handlers.put("接口_还款信用卡解绑", (request, store) -> signedIn(request, store, account -> {
			Card card = card(account, request.get("信用卡号"), true);
			if (card == null) {
				return PaymentServers.refuse("信用卡不存在");
			}
			cards.remove(card);
			return PaymentServers.ok("删除成功");
		}));
		handlers.put("接口_还款订单创建", (request, store) -> signedIn(request, store, account -> {
			Card card = card(account, request.get("信用卡号"), false);
			BigDecimal amount;
			try {
				amount = new BigDecimal(request.get("还款金额"));
			} catch (NumberFormatException e) {
				return PaymentServers.refuse("还款金额有误");
			}
			if (card == null) {
				return PaymentServers.refuse("信用卡不存在");
			}
			if (amount.signum() <= 0 || amount.compareTo(available(account)) > 0) {
				return PaymentServers.refuse("还款金额超出可申请额度");
			}
			BigDecimal fee = amount.multiply(RATE).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
			if (!"确定".equals(request.get("附言"))) {
				// The first pass only quotes; the order is made once the fee is confirmed.
				JSONObject quote = new JSONObject().put("手续费", fee.toPlainString()).put("贷款金额", amount.toPlainString());
				return new JSONObject().put("结果", "10").put("结果描述", "请确认手续费")
						.put("结果集", new JSONArray().put(quote));
			}
			Order order = new Order();
			order.id = Store.newTicket();
			order.account = account.code;
			order.card = card;
			order.amount = amount;
			order.fee = fee;
			order.transaction = store.addTransaction(account.code, "信用卡还款", "", amount.toPlainString(), order.state);
			orders.add(order);
			return PaymentServers.ok("申请成功");
		}));
		handlers.put("接口_还款订单列表", (request, store) -> signedIn(request, store, account -> {
			JSONArray list = new JSONArray();
			for (Order order : orders(account, store)) {
				list.put(new JSONObject().put("银行开户行", order.card.bank).put("卡号", order.card.number)
						.put("还款金额", order.amount.toPlainString()).put("状态", order.state)
						.put("创建时间", Store.time(order.created)).put("标识", order.id));
			}
			JSONObject reply = PaymentServers.ok("成功");
			return list.length() == 0 ? reply : reply.put("结果集", list);
		}));
		handlers.put("接口_还款订单详情", (request, store) -> signedIn(request, store, account -> {
			Order order = order(account, store, request.get("商户订单号"));
			if (order == null) {
				return PaymentServers.refuse("订单不存在");
			}
			boolean done = !order.pledge.isEmpty();
			JSONObject detail = new JSONObject().put("还款金额", order.amount.toPlainString())
					.put("手续费", order.fee.toPlainString()).put("卡号", order.card.number)
					.put("完成时间", done ? Store.time(order.updated) : "").put("创建时间", Store.time(order.created))
					.put("修改时间", Store.time(order.updated)).put("预计完成时间", Store.time(new Date(order.created.getTime() + 300000)))
					.put("状态", order.state).put("银行开户名", account.name);
			return PaymentServers.ok("成功").put("结果集", new JSONArray().put(detail));
		}));
		handlers.put("接口_抵押订单详情", (request, store) -> signedIn(request, store, account -> {
			Order order = order(account, store, request.get("订单主键"));
			if (order == null) {
				return PaymentServers.refuse("订单不存在");
			}
			JSONArray list = new JSONArray();
			for (Store.Transaction payment : order.pledge) {
				BigDecimal fee = new BigDecimal(payment.amount).multiply(RATE).divide(new BigDecimal(100), 2,
						RoundingMode.HALF_UP);
				list.put(new JSONObject().put("交易金额", payment.amount).put("交易手续费", fee.toPlainString())
						.put("状态", order.state).put("交易订单号", payment.orderId).put("交易时间", payment.timeText())
						.put("支付设备", payment.device).put("设备编号", payment.deviceSn));
			}
			return PaymentServers.ok("成功").put("结果集", list);
		}));
	}

	interface AccountHandler {
		JSONObject answer(Store.Account account) throws JSONException;
	}

	static JSONObject signedIn(PaymentServers.Request request, Store store, AccountHandler handler)
			throws JSONException {
		Store.Account account = store.signedIn(request.get("商户访问凭证"));
		return account == null ? PaymentServers.refuse("登录已失效，请重新登录") : handler.answer(account);
	}

	static JSONObject merchantInfo(Store.Account account) throws JSONException {
		JSONObject policy = new JSONObject().put("政策", POLICY).put("费率", RATE.toPlainString());
		JSONObject merchant = new JSONObject().put("商户名称", account.name)
				.put("未结算金额", LIMIT.subtract(available(account)).toPlainString())
				.put("最大支付金额", available(account).toPlainString());
		return PaymentServers.ok("成功").put("结果集", new JSONArray().put(policy))
				.put("结果集1", new JSONArray().put(merchant));
	}

	/** The limit less the orders still waiting for their pledge. */
	static BigDecimal available(Store.Account account) {
		BigDecimal left = LIMIT;
		for (Order order : orders) {
			if (order.account.equals(account.code) && order.pledge.isEmpty()) {
				left = left.subtract(order.amount);
			}
		}
		return left;
	}

	static Card card(Store.Account account, String key, boolean byGid) {
		for (Card card : cards) {
			if (card.account.equals(account.code) && key.equals(byGid ? card.gid : card.number)) {
				return card;
			}
		}
		return null;
	}

	static Order order(Store.Account account, Store store, String id) {
		for (Order order : orders(account, store)) {
			if (order.id.equals(id)) {
				return order;
			}
		}
		return null;
	}

	/**
	 * The account's orders, newest first, once each waiting order has taken the first successful
	 * card payment made after it, for exactly its amount and fee, that no other order holds.
	 */
	static List<Order> orders(Store.Account account, Store store) {
		Set<Store.Transaction> pledged = new HashSet<Store.Transaction>();
		List<Order> mine = new ArrayList<Order>();
		for (Order order : orders) {
			if (order.account.equals(account.code)) {
				pledged.addAll(order.pledge);
				mine.add(0, order);
			}
		}
		for (Order order : mine) {
			for (Store.Transaction payment : store.transactions) {
				if (order.pledge.isEmpty() && payment.account.equals(account.code) && "订单号付款".equals(payment.kind)
						&& "交易成功".equals(payment.status) && !payment.time.before(order.created)
						&& new BigDecimal(payment.amount).compareTo(order.amount.add(order.fee)) == 0
						&& pledged.add(payment)) {
					order.pledge.add(payment);
					order.state = "信用卡还款成功";
					order.updated = new Date();
					order.transaction.status = order.state;
				}
			}
		}
		return mine;
	}

	static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
		}
		return sum % 10 == 0;
	}
}

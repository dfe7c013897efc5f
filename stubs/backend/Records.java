// Stand-in for the payment servers: the transaction records list.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers "接口_交易记录查询" from the store's transactions: the signed-in merchant's, newest first,
 * of the kind or device asked for, between the two dates (both days included), PAGE_SIZE a page.
 * No transaction in the range answers "1001".
 */
final class Records {

	static final int PAGE_SIZE = 10;

	private Records() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_交易记录查询", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			if (account == null) {
				return PaymentServers.refuse("登录已失效，请重新登录");
			}
			String from = day(request.get("开始日期"));
			String to = day(request.get("结束日期"));
			if (from == null || to == null || (!from.isEmpty() && !to.isEmpty() && from.compareTo(to) > 0)) {
				return PaymentServers.refuse("时间范围不正确");
			}
			String filter = request.get("交易类型");
			List<Store.Transaction> found = new ArrayList<Store.Transaction>();
			for (Store.Transaction transaction : store.transactions) {
				String day = transaction.timeText().substring(0, 10);
				if (transaction.account.equals(account.code) && matches(filter, transaction)
						&& (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
					found.add(0, transaction);
				}
			}
			if (found.isEmpty()) {
				return new JSONObject().put("结果", "1001").put("结果描述", "暂无交易记录");
			}
			int page = Math.max(1, Integer.parseInt("0" + request.get("页码").replaceAll("\\D", "")));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
				Store.Transaction transaction = found.get(i);
				String time = transaction.timeText();
				list.put(new JSONObject().put("orderType", transaction.kind).put("time", time)
						.put("showMoney", transaction.amount).put("flag_desc", transaction.status)
						.put("apporderid", transaction.orderId).put("交易方式", transaction.device)
						.put("title", transaction.kind).put("timeDesc", time.substring(5, 16)));
			}
			return PaymentServers.ok("成功").put("系统当前时间", Store.time(new Date()))
					.put("总页数", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("消费记录列表", list);
		});
	}

	/** The filter values of the records screen: a kind, a group of kinds, or a device. */
	static boolean matches(String filter, Store.Transaction transaction) {
		switch (filter) {
		case "":
			return true;
		case "收单":
			return "订单号付款".equals(transaction.kind);
		case "水电煤":
			return Arrays.asList("水费", "电费", "燃气费").contains(transaction.kind);
		case "虚拟充值":
			return Arrays.asList("Q币充值", "Q币直充", "游戏点卡").contains(transaction.kind);
		default:
			return filter.equals(transaction.kind) || filter.equalsIgnoreCase(transaction.device);
		}
	}

	/** "yyyy-M-d" or "yyyy-MM-dd" as "yyyy-MM-dd"; "" stays ""; anything else is null. */
	static String day(String text) {
		if (text.isEmpty()) {
			return text;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
			format.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd").format(format.parse(text));
		} catch (ParseException e) {
			return null;
		}
	}
}

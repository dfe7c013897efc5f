// Stand-in for the payment servers: withdrawal cards, withdrawals and automatic withdrawal.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers WithdrawActivity, WithdrawAuToActivity and the card list: the balance and limits come
 * from the signed-in account, a withdrawal takes the SMS code that SmsCodes sent for "提现".
 */
final class Withdrawals {

	private Withdrawals() {
	}

	/** A card as "提现银行卡信息列表" lists it; the number shows its first six and last four digits. */
	static JSONObject card(Store.Account account, Store.Card card) throws JSONException {
		return new JSONObject().put("商户编号", account.code).put("银行卡主键", card.key)
				.put("银行名", card.bankName).put("银行卡卡号", masked(card.number)).put("删除标识", "0")
				.put("打款速度", card.realtime ? "【实时】" : "【非实时】").put("银行类型", "借记卡")
				.put("提现账户类型", card.accountType).put("默认标识", String.valueOf(card.isDefault))
				.put("计划到账时间", card.realtime ? "2小时内" : "下一工作日")
				.put("卡类型", "企业".equals(card.accountType) ? "【对公】" : "【对私】").put("卡标识", card.autoFlag);
	}

	static String masked(String number) {
		return number.length() <= 10 ? number
				: number.substring(0, 6) + "******" + number.substring(number.length() - 4);
	}

	/** The most that can be withdrawn now: the balance, within what is left of today's limit. */
	static BigDecimal available(Store.Account account) {
		return account.balance.min(Store.DAILY_LIMIT.subtract(account.withdrawnToday));
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Every withdrawal answer carries the forced-photo flag, which DoWithdrawListener reads first. */
	private static JSONObject answer(String result, String description) throws JSONException {
		return new JSONObject().put("结果", result).put("结果描述", description).put("是否需要强制拍照", "否");
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_提现银行卡信息", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			if (account == null) {
				return PaymentServers.refuse("登录已失效，请重新登录");
			}
			JSONArray cards = new JSONArray();
			for (Store.Card card : account.cards) {
				cards.put(card(account, card));
			}
			// "1703": no card yet, which the screens answer by offering to add one.
			JSONObject reply = account.cards.isEmpty() ? new JSONObject().put("结果", "1703").put("结果描述", "暂无提现银行卡")
					: PaymentServers.ok("成功");
			return reply.put("是否可添加银行卡", "是").put("提现账户类型输出", account.accountRule)
					.put("提现银行卡信息列表", cards).put("当前可提现额度", money(available(account)))
					.put("可提现金额", money(account.balance)).put("次最大金额", money(Store.SINGLE_LIMIT))
					.put("是否需要强制拍照", "否").put("显示标识", "").put("提现拍照标识", "");
		});

		handlers.put("接口_提现", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			if (account == null) {
				return answer("0", "登录已失效，请重新登录");
			}
			Store.Card card = account.card(request.get("银行卡主键"));
			if (card == null) {
				return answer("1017", "该银行卡已删除，提现失败");
			}
			BigDecimal amount;
			try {
				amount = new BigDecimal(request.get("提现金额"));
			} catch (NumberFormatException e) {
				return answer("0", "提现金额有误");
			}
			if (amount.signum() <= 0 || amount.compareTo(available(account)) > 0
					|| amount.compareTo(Store.SINGLE_LIMIT) > 0) {
				return answer("0", "提现金额超出可提现额度");
			}
			String code = request.get("验证码");
			if (code.isEmpty()) {
				return answer("2", "请输入短信验证码");
			}
			if (!SmsCodes.check(store, account.phone, "提现", code, true)) {
				return answer("0", "验证码错误");
			}
			account.balance = account.balance.subtract(amount);
			account.withdrawnToday = account.withdrawnToday.add(amount);
			Store.Transaction withdrawal = store.addTransaction(account.code, "提现", "", money(amount), "处理中");
			return answer("1", card.realtime ? "2小时内" : "下一工作日").put("提现金额2", withdrawal.amount)
					.put("开户名", card.holder).put("银行名", card.bankName).put("银行卡卡号", masked(card.number))
					.put("开始时间", withdrawal.timeText());
		});

		handlers.put("接口_自动提现开关", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			if (account == null) {
				return PaymentServers.refuse("登录已失效，请重新登录");
			}
			if (account.cards.isEmpty()) {
				return PaymentServers.refuse("请先添加提现银行卡");
			}
			boolean on = "开".equals(request.get("自动提现"));
			// Automatic withdrawals go to the default card, or the first one without a default.
			Store.Card target = account.cards.get(0);
			for (Store.Card card : account.cards) {
				target = card.isDefault ? card : target;
				card.autoFlag = "0";
			}
			target.autoFlag = on ? "1" : "0";
			return PaymentServers.ok(on ? "自动提现已开启" : "自动提现已关闭");
		});
	}
}

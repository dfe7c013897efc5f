// Stand-in for the payment servers: adding, showing, choosing and deleting withdrawal bank cards.
package backend;

import java.util.Map;

import org.json.JSONObject;

/**
 * Answers AddBankCardActivity, BankcardNoInputActivity and SetBankCardActivity. The bank and
 * whether it pays out at once come from the card number's first six digits (BINS); a number that
 * none of them starts is a debit account of a bank to be typed in, paid within 72 hours.
 */
final class BankCards {

	/** Prefix, bank, and the "结果" of the real-time query: "是", "否24小时", "否48小时", "否" or "不是借记卡". */
	private static final String[][] BINS = {
			{"622588", "招商银行", "是"},
			{"621700", "中国建设银行", "是"},
			{"622202", "中国工商银行", "否24小时"},
			{"622848", "中国农业银行", "否48小时"},
			{"621661", "中国银行", "否"},
			{"625802", "招商银行", "不是借记卡"},
			{"438088", "中国建设银行", "不是借记卡"},
	};

	private BankCards() {
	}

	private static String[] bin(String number) {
		for (String[] bin : BINS) {
			if (number.startsWith(bin[0])) {
				return bin;
			}
		}
		return new String[] {"", "", "否"};
	}

	private static Store.Card card(PaymentServers.Request request, Store store) {
		Store.Account account = store.signedIn(request.get("商户访问凭证"));
		return account == null ? null : account.card(request.get("银行卡主键"));
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_结算卡实时到账查询", (request, store) -> {
			String[] bin = bin(request.get("银行账号"));
			return new JSONObject().put("结果", bin[2]).put("结果描述", "查询成功").put("银行名称", bin[1])
					.put("是否是借记卡", "不是借记卡".equals(bin[2]) ? "否" : "是");
		});

		handlers.put("银行账号_创建_v2", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			String number = request.get("银行账号").replace(" ", "");
			String code = request.get("验证码");
			if (account == null) {
				return PaymentServers.refuse("登录已失效，请重新登录");
			}
			if (!number.matches("\\d{8,}")) {
				return PaymentServers.refuse("银行账号不正确");
			}
			for (Store.Card held : account.cards) {
				if (held.number.equals(number)) {
					return PaymentServers.refuse("该银行账户已添加");
				}
			}
			// A code comes with a card whose bank was found; one typed in after the check comes without.
			if (!code.isEmpty() && !SmsCodes.check(store, account.phone, "添加银行卡", code, true)) {
				return PaymentServers.refuse("验证码错误");
			}
			String[] bin = bin(number);
			Store.Card card = new Store.Card();
			card.key = Store.newTicket();
			card.number = number;
			card.branch = request.get("开户行名称");
			card.bankName = bin[1].isEmpty() ? card.branch : bin[1];
			card.holder = account.name;
			card.accountType = "企业".equals(request.get("账户类型")) ? "企业" : "个人";
			card.realtime = "是".equals(bin[2]);
			card.isDefault = account.cards.isEmpty();
			account.cards.add(card);
			return new JSONObject().put("结果", "成功").put("结果描述", "添加成功").put("银行账号返回标识", card.key);
		});

		handlers.put("接口_银行卡详情", (request, store) -> {
			Store.Card card = card(request, store);
			if (card == null) {
				return PaymentServers.refuse("银行卡不存在");
			}
			return PaymentServers.ok("成功").put("银行名", card.bankName).put("分支银行名称", card.branch)
					.put("银行卡尾号", card.number.substring(card.number.length() - 4))
					.put("银行卡卡号", Withdrawals.masked(card.number)).put("开户名", card.holder)
					.put("是否默认", String.valueOf(card.isDefault));
		});

		handlers.put("接口_设置默认银行卡", (request, store) -> {
			Store.Card chosen = card(request, store);
			if (chosen == null) {
				return PaymentServers.refuse("银行卡不存在");
			}
			for (Store.Card card : store.signedIn(request.get("商户访问凭证")).cards) {
				card.isDefault = card == chosen;
			}
			return PaymentServers.ok("设置成功");
		});

		handlers.put("接口_删除银行卡", (request, store) -> {
			Store.Card card = card(request, store);
			if (card == null) {
				return PaymentServers.refuse("银行卡不存在");
			}
			store.signedIn(request.get("商户访问凭证")).cards.remove(card);
			return PaymentServers.ok("删除成功");
		});
	}
}

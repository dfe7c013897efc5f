// Stand-in for the payment servers: the forgotten password, reset with an SMS code, and the password changed.
package backend;

import java.util.Map;

/**
 * Answers 接口_找回密码 (GetForgetNewPWDActivity): the code last sent to the phone for 找回密码
 * (sent and checked only with the account's ID number, see owner) must match, and is used up;
 * the account then signs in with the new password. 接口_修改登录密码 takes the new password when
 * the old one matches, and hands out a new ticket ("商户访问凭证2").
 */
final class Passwords {

	private Passwords() {
	}

	/** Whether the ID number sent (身份证号, x for X) is that of the phone's account. */
	static boolean owner(Store store, PaymentServers.Request request) {
		Store.Account account = store.account(request.get("商户手机号"));
		return account != null && account.idNumber.equalsIgnoreCase(request.get("身份证号"));
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_找回密码", (request, store) -> {
			Store.Account account = store.account(request.get("商户手机号"));
			if (account == null) {
				return PaymentServers.refuse("用户不存在");
			}
			if (!SmsCodes.check(store, account.phone, "找回密码", request.get("验证码"), true)) {
				return PaymentServers.refuse("验证码错误或已失效");
			}
			account.password = request.get("新密码");
			return PaymentServers.ok("密码已重置");
		});
		handlers.put("接口_修改登录密码", (request, store) -> Repay.signedIn(request, store, account -> {
			if (!account.password.equals(request.get("原密码"))) {
				return PaymentServers.refuse("原密码错误");
			}
			account.password = request.get("新密码");
			account.ticket = Store.newTicket();
			return PaymentServers.ok("密码修改成功").put("商户访问凭证2", account.ticket);
		}));
	}
}

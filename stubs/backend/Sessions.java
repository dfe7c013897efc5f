// Stand-in for the payment servers: signing out, the gesture lock switch, and the account-transfer check.
package backend;

import java.util.Map;

/**
 * Answers what the login, lock and settings screens post besides the login itself:
 * 接口_商户退出 ends the ticket; 接口_手势密码 records that the merchant set (操作类型 增加) or
 * removed (删除) a gesture lock; 接口_账号迁移验证 checks the phone and password of the account to move.
 */
final class Sessions {

	private Sessions() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_商户退出", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			if (account != null) {
				account.ticket = null;
			}
			return PaymentServers.ok("已退出");
		});

		handlers.put("接口_手势密码", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			if (account == null || !account.code.equals(request.get("商户编号"))) {
				return PaymentServers.refuse("登录已失效，请重新登录");
			}
			String operation = request.get("操作类型");
			if (!"增加".equals(operation) && !"删除".equals(operation)) {
				return PaymentServers.refuse("操作类型不正确");
			}
			account.gestureLock = "增加".equals(operation);
			return PaymentServers.ok("增加".equals(operation) ? "手势密码已设置" : "手势密码已删除");
		});

		handlers.put("接口_账号迁移验证", (request, store) -> {
			Store.Account account = store.account(request.get("商户手机号"));
			if (account == null || !account.password.equals(request.get("登录密码"))) {
				return PaymentServers.refuse("账号或密码错误");
			}
			account.toTransfer = false;
			return PaymentServers.ok("验证通过");
		});
	}
}

// Stand-in for the payment servers: the start and sign-in interfaces (splash, user status, login).
package backend;

import java.util.Map;

import org.json.JSONObject;

/**
 * Answers the interfaces that MainActivity and the login screens call, with the keys their
 * listeners read.
 */
final class SignIn {

	/** How long a ticket stays valid (签名失效时间间隔), in the unit that LoginCancelActivity reads. */
	static final int TICKET_VALIDITY = 2;

	private SignIn() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_闪屏列表", (request, store) ->
				PaymentServers.ok("成功").put("splashList", store.splashList));

		handlers.put("接口_用户状态查询", (request, store) -> {
			Store.Account account = store.account(request.get("商户手机号"));
			if (account == null) {
				return PaymentServers.refuse("用户不存在");
			}
			return PaymentServers.ok("成功").put("用户状态", account.status);
		});

		handlers.put("接口_商户登录", (request, store) -> {
			Store.Account account = store.account(request.get("商户手机号"));
			if (account == null || !account.password.equals(request.get("登录密码"))) {
				return PaymentServers.refuse("账号或密码错误");
			}
			if (account.toTransfer) {
				return new JSONObject().put("结果", "9").put("结果描述", "账号需要迁移");
			}
			account.ticket = Store.newTicket();
			String id = account.idNumber;
			JSONObject reply = PaymentServers.ok("登录成功");
			reply.put("商户编号", account.code);
			reply.put("商户访问凭证", account.ticket);
			reply.put("商户姓名", account.name);
			reply.put("商户手机号_输出", account.phone);
			reply.put("商户身份证号后四位", id.length() > 4 ? id.substring(id.length() - 4) : id);
			reply.put("签名失效时间间隔", TICKET_VALIDITY);
			return reply;
		});
	}
}

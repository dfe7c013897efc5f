// Stand-in for the support server (kf.example and support.example /api/ServerAPI.php): the chat token.
package backend;

import java.util.Map;

import org.json.JSONObject;

/**
 * Answers 接口_客服用户 with the keys that TokenResponseListener and
 * CustomerServiceTerminalListener read: "code" "1" with the merchant's chat "token" (the chat
 * stand-in takes the token as the user) and the "customerserviceid" to talk to, or "code" "0"
 * with a "msg" for a merchant the server doesn't know.
 */
final class CustomerService {

	static final String SERVICE_ID = "KEFU-DCS";

	private CustomerService() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_客服用户", (request, store) -> {
			Store.Account account = store.account(request.get("商户编号"));
			if (account == null) {
				return new JSONObject().put("code", "0").put("msg", "商户不存在，无法使用在线客服");
			}
			return new JSONObject().put("code", "1").put("token", "dcs-" + account.code)
					.put("customerserviceid", SERVICE_ID);
		});
	}
}

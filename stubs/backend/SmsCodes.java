// Stand-in for the payment servers: SMS codes (sent, checked) and the phone change they guard.
package backend;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONObject;

/**
 * Answers VerifyCodeActivity: a code is "sent" by keeping it (Store.smsCodes) and printing the
 * message the phone would get (or the voice call would say, 是否语音 是); a check compares it with the last code sent to that number for
 * that purpose. 接口_手机号变更任务创建验证 checks the new number before its code is sent (not
 * registered yet); 接口_账户信息变更_查看状态 tells whether a phone change is under way (状态 0, with
 * its task's 标识) or none (1).
 */
final class SmsCodes {

	private static final SecureRandom RANDOM = new SecureRandom();

	private SmsCodes() {
	}

	/** Whether code is the last one sent to phone for purpose; a used code is dropped. */
	static boolean check(Store store, String phone, String purpose, String code, boolean use) {
		String key = Store.smsKey(phone, purpose);
		boolean right = !code.isEmpty() && code.equals(store.smsCodes.get(key));
		if (right && use) {
			store.smsCodes.remove(key);
		}
		return right;
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_获取验证码", (request, store) -> {
			String phone = request.get("商户手机号");
			if (!phone.matches("1\\d{10}")) {
				return PaymentServers.refuse("手机号格式不正确");
			}
			if ("找回密码".equals(request.get("验证码用途")) && !Passwords.owner(store, request)) {
				return PaymentServers.refuse("身份证号与手机号不符");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			store.smsCodes.put(Store.smsKey(phone, request.get("验证码用途")), code);
			System.out.println(("是".equals(request.get("是否语音")) ? "语音 " : "短信 ") + phone + "：【大财神】您的" + request.get("验证码用途") + "验证码是" + code);
			return PaymentServers.ok("验证码已发送");
		});

		handlers.put("接口_校验验证码", (request, store) -> "找回密码".equals(request.get("验证码用途"))
				&& !Passwords.owner(store, request) ? PaymentServers.refuse("身份证号与手机号不符")
						: check(store, request.get("商户手机号"), request.get("验证码用途"), request.get("验证码"), false)
								? PaymentServers.ok("验证通过") : PaymentServers.refuse("验证码错误"));

		handlers.put("接口_手机号变更任务创建验证", (request, store) -> Repay.signedIn(request, store, account ->
				!request.get("新手机号").matches("1\\d{10}") ? PaymentServers.refuse("请输入正确的手机号")
						: store.account(request.get("新手机号")) != null ? PaymentServers.refuse("该手机号已注册")
								: PaymentServers.ok("可以变更")));

		handlers.put("接口_账户信息变更_查看状态", (request, store) -> Repay.signedIn(request, store, account ->
				PaymentServers.ok("成功").put("状态", account.phoneChangeTask == null ? "1" : "0")
						.put("标识", account.phoneChangeTask == null ? "" : account.phoneChangeTask)));

		handlers.put("接口_手机号变更任务创建", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			String newPhone = request.get("新手机号");
			if (account == null) {
				return PaymentServers.refuse("登录已失效，请重新登录");
			}
			if (store.account(newPhone) != null) {
				return new JSONObject().put("结果", "-3").put("结果描述", "该手机号已注册");
			}
			if (!check(store, newPhone, "手机号变更", request.get("验证码"), true)) {
				return PaymentServers.refuse("验证码错误");
			}
			account.newPhone = newPhone;
			account.phoneChangeTask = Store.newTicket();
			return PaymentServers.ok("已创建拍照任务").put("标识", account.phoneChangeTask);
		});
	}
}

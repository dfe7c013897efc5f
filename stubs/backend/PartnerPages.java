// Stand-in for the partners' web pages that the app opens in its web views: the small-loan pages
// (loan.example), the water-borrowing agreement (loan-service.example) and the fund page
// (fund.example), the money-collection page (www.capital.example), with the small-loan merchant
// query that gives the loan page's address.
package backend;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Each page is built from its query and the account it names: it greets the merchant and offers
 * the calls that the app's JavaScript interfaces take (JsOpen, demo, logout, share, gopay, goBack).
 */
final class PartnerPages {

	private static int collections;

	private PartnerPages() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers, Map<String, PaymentServers.PathHandler> paths) {
		handlers.put("接口_小贷商户查询", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			if (account == null || !account.code.equals(request.get("商户编号"))) {
				return PaymentServers.refuse("登录已失效，请重新登录");
			}
			String home = "https://loan.example/phone/index.html?agentNo=" + account.code;
			return PaymentServers.ok("成功").put("URL", URLEncoder.encode(home, StandardCharsets.UTF_8));
		});
		// The loan entry forwards to the page named by its url field.
		paths.put("/phone/gu.php", (query, store) -> {
			String target = PaymentServers.form(query).getOrDefault("url", "");
			return page("", "<script>location.replace(" + quote(target) + ");</script>");
		});
		paths.put("/phone/index.html", (query, store) -> {
			Store.Account account = store.account(PaymentServers.form(query).getOrDefault("agentNo", ""));
			return account == null ? page("小额贷款", "<p>商户不存在</p>")
					: page("小额贷款", "<p>" + account.name + "（" + account.code + "）</p>"
							+ button("返回", "JsOpen.back()"));
		});
		paths.put("/ygylserver/ygyl/html/agreement.html", (query, store) -> {
			Store.Account account = store.account(PaymentServers.form(query).getOrDefault("userID", ""));
			if (account == null) {
				return page("流水贷", "<p>商户不存在</p>");
			}
			StringBuilder body = new StringBuilder("<p>借款人：" + account.name + "（" + account.code + "）</p>");
			String[][] photos = {{"身份证正面", "getIDPhotoFrontFromAndroid", "setIDPhotoFront"},
					{"门店外景", "getOutsidePhotoFromAndroid", "setOutsidePhoto"},
					{"门店内景", "getInsidePhotoFromAndroid", "setInsidePhoto"}};
			for (String[] photo : photos) {
				body.append(button(photo[0], "demo." + photo[1] + "()")).append("<img id=\"").append(photo[2])
						.append("\"><script>function ").append(photo[2]).append("(src){document.getElementById('")
						.append(photo[2]).append("').src=src;}</script>");
			}
			body.append(button("客服电话", "demo.callService('4008000000')")).append(button("返回", "demo.backToApp()"));
			return page("流水贷", body.toString());
		});
		paths.put("/CapitalController/index", PartnerPages::collection);
		paths.put("/PAFundServer/t_enter.do", (query, store) -> {
			Map<String, String> fields = PaymentServers.form(query);
			Store.Account account = store.signedIn(fields.getOrDefault("token", ""));
			if (account == null || !account.code.equals(fields.get("agentNo"))) {
				return page("理财", "<p>登录已失效，请重新登录</p>" + button("返回", "logout.exitWebView()"));
			}
			String share = "{\"title\":\"理财\",\"content\":\"" + account.name + "邀您理财\",\"url\":"
					+ "\"https://fund.example/PAFundServer/invite.do?agentNo=" + account.code + "\",\"img\":\"\"}";
			return page("理财", "<p>" + account.name + "</p>" + button("分享", "share.shareMessage(" + quote(share) + ")")
					+ button("返回", "logout.exitWebView()"));
		});
	}

	/** The collection page: a new collection order, paid by card for the amount the merchant types. */
	private static String collection(String query, Store store) {
		Map<String, String> fields = PaymentServers.form(query);
		Store.Account account = store.signedIn(fields.getOrDefault("userTicket", ""));
		if (account == null || !account.code.equals(fields.get("agentNo"))) {
			return page("资金归集", "<p>登录已失效，请重新登录</p>" + button("返回", "goBack.back()"));
		}
		String order = "ZJ" + account.code + (++collections);
		return page("资金归集", "<p>" + account.name + " 归集单号 " + order + "</p><input id=\"money\" type=\"number\">"
				+ button("刷卡归集", "gopay.index(" + quote(order) + ", document.getElementById('money').value)")
				+ button("返回", "goBack.back()"));
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ body + "</body></html>";
	}

	private static String button(String label, String call) {
		return "<button onclick=\"" + call.replace("\"", "&quot;") + "\">" + label + "</button>";
	}

	private static String quote(String text) {
		return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}
}

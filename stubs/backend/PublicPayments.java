// Stand-in for the payment servers: water, electricity and gas bills (the payee list, the bill
// query and the bill's order).
package backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payees and bills come from the store (seeded). A bill query finds the bill by payee and number
 * and keeps a query id on it; the order names that query and takes the bill's amount.
 */
final class PublicPayments {

	private static int lastNumber;

	private PublicPayments() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_查询缴费单位", (request, store) -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < store.payees.length(); i++) {
				JSONObject payee = store.payees.getJSONObject(i);
				if (payee.getString("type").equals(request.get("缴费类型"))) {
					list.put(payee);
				}
			}
			return PaymentServers.ok("成功").put("水电燃气列表", list);
		});
		handlers.put("水电燃气_验证缴费单编号", PublicPayments::queryBill);
		handlers.put("水电燃气_生成订单", PublicPayments::makeOrder);
	}

	private static boolean signedIn(PaymentServers.Request request, Store store) {
		Store.Account account = store.signedIn(request.get("商户访问凭证"));
		return account != null && account.code.equals(request.get("商户编号"));
	}

	private static JSONObject find(JSONArray list, String key, String value, String key2, String value2)
			throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			if (item.optString(key).equals(value) && (key2 == null || item.optString(key2).equals(value2))) {
				return item;
			}
		}
		return null;
	}

	/** The company's extra field must be given: a select one with one of its keys. */
	private static boolean extraGiven(JSONObject payee, String value) {
		String type = payee.optString("filed1", "none");
		if ("select".equals(type)) {
			return ("&" + payee.optString("filed1desc")).contains("&" + value + "=");
		}
		return "none".equals(type) || !value.trim().isEmpty();
	}

	private static JSONObject queryBill(PaymentServers.Request request, Store store) throws JSONException {
		if (!signedIn(request, store)) {
			return PaymentServers.refuse("登录已失效，请重新登录");
		}
		String gid = request.get("水电燃气标识");
		JSONObject payee = find(store.payees, "gid", gid, null, null);
		if (payee == null) {
			return PaymentServers.refuse("缴费单位不存在");
		}
		if (!extraGiven(payee, request.get("filed1desc"))) {
			return PaymentServers.refuse(payee.optString("tip", "请补全缴费信息"));
		}
		JSONObject bill = find(store.bills, "gid", gid, "number", request.get("缴费单编号"));
		if (bill == null) {
			return PaymentServers.refuse("未查询到该户号：" + request.get("缴费单编号"));
		}
		if (bill.has("orderNo")) {
			return PaymentServers.refuse("该户号当前无欠费");
		}
		Date now = new Date();
		String queryId = "Q" + now.getTime();
		bill.put("queryId", queryId);
		JSONObject item = new JSONObject().put("customername", bill.getString("customername"))
				.put("begindate", bill.getString("begindate")).put("enddate", bill.getString("enddate"))
				.put("payamount", bill.getString("payamount")).put("支付标识", bill.getString("number"));
		return PaymentServers.ok("成功").put("类型", payee.getString("type")).put("水电燃气标识返回", gid)
				.put("请求查询标识", queryId).put("是否允许用户输入金额", "否")
				.put("xml_txn_date", new SimpleDateFormat("yyyyMMdd").format(now))
				.put("xml_txn_time", new SimpleDateFormat("HHmmss").format(now)).put("xml_txn_seq", queryId)
				.put("xml_bill_key", bill.getString("number")).put("xml_company_id", payee.getString("companyid"))
				.put("xml_recordsnum", "1").put("缴费账单列表", new JSONArray().put(item));
	}

	private static JSONObject makeOrder(PaymentServers.Request request, Store store) throws JSONException {
		if (!signedIn(request, store)) {
			return PaymentServers.refuse("登录已失效，请重新登录");
		}
		JSONObject bill = find(store.bills, "gid", request.get("水电燃气标识"), "number", request.get("支付标识"));
		if (bill == null || !request.get("请求查询标识").equals(bill.optString("queryId"))) {
			return PaymentServers.refuse("账单已过期，请重新查询");
		}
		BigDecimal due = new BigDecimal(bill.getString("payamount"));
		BigDecimal amount = CardPayments.amount(request.get("支付金额"));
		if (amount == null || amount.compareTo(due) != 0) {
			return PaymentServers.refuse("缴费金额应为" + bill.getString("payamount") + "元");
		}
		String orderNo = String.format("BM%010d", ++lastNumber);
		bill.put("orderNo", orderNo);
		return PaymentServers.ok("成功").put("订单号", orderNo).put("实际支付金额", bill.getString("payamount"));
	}
}

// Stand-in for the payment servers: the data they keep, held in memory for one run.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the stand-in keeps between requests. PaymentServers calls handlers one at a time, so
 * nothing here locks.
 */
public final class Store {

	public static final class Account {
		public String code;
		public String phone;
		public String password;
		public String name;
		public String idNumber;
		/** "注册完成", or the step still open, such as "补全签名" or "审核中". */
		public String status;
		public String ticket;
	}

	public final List<Account> accounts = new ArrayList<Account>();
	/** QR-code and scanned-code orders by order number, and by request number where one was sent. */
	public final Map<String, ScanPayments.Order> scanOrders = new HashMap<String, ScanPayments.Order>();
	/** Splash images on offer, each with id, startTime, endTime (seconds), downloadUrl and md5. */
	public JSONArray splashList = new JSONArray();

	/**
	 * The seed file: {"accounts": [{"code", "phone", "password", "name", "idNumber", "status"}],
	 * "splashList": [...]}. status defaults to "注册完成".
	 */
	void seed(JSONObject seed) throws JSONException {
		JSONArray list = seed.optJSONArray("accounts");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			Account account = new Account();
			account.code = item.getString("code");
			account.phone = item.getString("phone");
			account.password = item.getString("password");
			account.name = item.optString("name", "");
			account.idNumber = item.optString("idNumber", "");
			account.status = item.optString("status", "注册完成");
			accounts.add(account);
		}
		if (seed.has("splashList")) {
			splashList = seed.getJSONArray("splashList");
		}
	}

	/** The account signed in as login: its phone number, ID card number (x or X) or merchant code. */
	public Account account(String login) {
		for (Account account : accounts) {
			if (login.equals(account.phone) || login.equals(account.code)
					|| (!account.idNumber.isEmpty() && login.equalsIgnoreCase(account.idNumber))) {
				return account;
			}
		}
		return null;
	}

	/** The account whose merchant code and current ticket these are, or null. */
	public Account signedIn(String code, String ticket) {
		for (Account account : accounts) {
			if (account.code.equals(code) && account.ticket != null && account.ticket.equals(ticket)) {
				return account;
			}
		}
		return null;
	}

	static String newTicket() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}

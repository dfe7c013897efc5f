// Stand-in for the payment servers: the data they keep, held in memory for one run.
package backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the stand-in keeps between requests. PaymentServers calls handlers one at a time, so
 * nothing here locks.
 * Transactions: a payment, withdrawal or repayment handler calls addTransaction(code, kind, device, amount, status); the records list shows them.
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
		/** Whether the merchant has a gesture lock set (接口_手势密码). */
		public boolean gestureLock;
		/** An account from the old system: it signs in ("结果" 9) only once moved (接口_账号迁移验证). */
		public boolean toTransfer;
		/** What can be withdrawn, and what was withdrawn today (against DAILY_LIMIT). */
		public BigDecimal balance = BigDecimal.ZERO;
		public BigDecimal withdrawnToday = BigDecimal.ZERO;
		/** "提现账户类型输出": which accounts may be added, such as "法人账户和公司账户均可". */
		public String accountRule;
		public final List<Card> cards = new ArrayList<Card>();
		/** The new number and photo task ("标识") of a phone change under way. */
		public String newPhone;
		public String phoneChangeTask;
		/** The WeChat merchant audit: "state" (审核通过 or the step it is at), "cycle" and "rate"; null if not applied for. */
		public JSONObject wechat;
		/** The JD wallet's "cycle" and "rate"; null if not open. */
		public JSONObject jd;
		/** 公司标识: "1" for a company, which may add company accounts. */
		public String company;

		/** The card with this key ("银行卡主键"), or null. */
		public Card card(String key) {
			for (Card card : cards) {
				if (card.key.equals(key)) {
					return card;
				}
			}
			return null;
		}
	}

	/** A withdrawal bank card or company account. */
	public static final class Card {
		public String key;
		public String bankName;
		public String number;
		public String holder;
		public String branch = "";
		/** "个人" or "企业". */
		public String accountType = "个人";
		public boolean realtime;
		public boolean isDefault;
		/** "1" while automatic withdrawal goes to this card. */
		public String autoFlag = "0";
	}

	/** One withdrawal's largest amount, and the most a day. */
	public static final BigDecimal SINGLE_LIMIT = new BigDecimal("50000");
	public static final BigDecimal DAILY_LIMIT = new BigDecimal("100000");

	public final List<Account> accounts = new ArrayList<Account>();
	/** The serial numbers of the devices issued, which alone may be bound (seed "serials"). */
	public final Set<String> serials = new HashSet<String>();
	/**
	 * Bill payees (water, electricity, gas companies: "type", "gid", "cityname", "companyname",
	 * ..., as the payee list sends them) and the bills due, each {"gid", "number",
	 * "customername", "payamount", "begindate", "enddate"}; a bill's "orderNo" is set once its
	 * order is made.
	 */
	public JSONArray payees = new JSONArray();
	public JSONArray bills = new JSONArray();
	/** QR-code and scanned-code orders by order number, and by request number where one was sent. */
	public final Map<String, ScanPayments.Order> scanOrders = new HashMap<String, ScanPayments.Order>();
	/** Log entries uploaded to the log server, each a &lt;log .../&gt; element as sent. */
	public final List<String> logs = new ArrayList<String>();

	/** One line of the records list ("接口_交易记录查询"). */
	public static final class Transaction {
		public String account;
		/** The kind as the records screen names it: 订单号付款 (card payment), 提现, 信用卡还款, 微信支付... */
		public String kind;
		/** The device that took it (交易方式): 小精灵, mPOS, 小财神pos, a MIS reader's name, or "". */
		public String device;
		/** Yuan with two decimals, as "100.00". */
		public String amount;
		/** As shown, such as 交易成功 or 处理中. */
		public String status;
		public String orderId;
		public Date time;
		/** The serial number of the device, where the handler knows it. */
		public String deviceSn = "";

		public String timeText() {
			return time(time);
		}
	}

	/** "yyyy-MM-dd HH:mm:ss", as the app's lists show times (the records list splits it on '-'). */
	public static String time(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public final List<Transaction> transactions = new ArrayList<Transaction>();
	/** Each merchant's sales-amount application, by merchant code. */
	public final Map<String, SalesAmounts.Application> salesAmounts = new HashMap<String, SalesAmounts.Application>();
	/** Splash images on offer, each with id, startTime, endTime (seconds), downloadUrl and md5. */
	public JSONArray splashList = new JSONArray();
	/** The issuers' cards that an mPOS reads: number, pin and balance (seed "payerCards"). */
	public JSONArray payerCards = new JSONArray();
	/** The mPOS updates on offer: 类型 (AID, PIK, G2), 标识, 提示语, and 值 or a G2 文件 (seed "mposUpdates"). */
	public JSONArray mposUpdates = new JSONArray();
	/** The device types that may be bound, as 支持设备 lists them (seed "supportedDevices", joined with commas). */
	public String supportedDevices = "";
	/** What the home screen, message centre, update check and cache sync answer from (seed "home", see Home). */
	public JSONObject home = new JSONObject();
	/** The last SMS code sent, by phone number and purpose (smsKey). */
	public final Map<String, String> smsCodes = new HashMap<String, String>();

	/**
	 * The seed file: {"accounts": [{"code", "phone", "password", "name", "idNumber", "status"}],
	 * "splashList": [...], "serials": [...]}. status defaults to "注册完成". An account may also give "balance",
	 * "accountRule", "toTransfer", "wechat", "jd", "company" and "cards": [{"bankName", "number", "holder", "realtime", "default"}].
	 * "payees" and "bills" fill the fields of those names.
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
			account.balance = new BigDecimal(item.optString("balance", "0"));
			account.accountRule = item.optString("accountRule", "法人账户和公司账户均可");
			account.toTransfer = item.optBoolean("toTransfer");
			account.wechat = item.optJSONObject("wechat");
			account.jd = item.optJSONObject("jd");
			account.company = item.optString("company", "0");
			JSONArray cards = item.optJSONArray("cards");
			for (int c = 0; cards != null && c < cards.length(); c++) {
				JSONObject given = cards.getJSONObject(c);
				Card card = new Card();
				card.key = newTicket();
				card.bankName = given.getString("bankName");
				card.number = given.getString("number");
				card.holder = given.getString("holder");
				card.realtime = given.optBoolean("realtime");
				card.isDefault = given.optBoolean("default");
				account.cards.add(card);
			}
			accounts.add(account);
		}
		JSONArray issued = seed.optJSONArray("serials");
		for (int i = 0; issued != null && i < issued.length(); i++) {
			serials.add(issued.getString(i));
		}
		payerCards = seed.optJSONArray("payerCards") == null ? payerCards : seed.getJSONArray("payerCards");
		mposUpdates = seed.optJSONArray("mposUpdates") == null ? mposUpdates : seed.getJSONArray("mposUpdates");
		supportedDevices = seed.optJSONArray("supportedDevices") == null ? supportedDevices
				: seed.getJSONArray("supportedDevices").join(",").replace("\"", "");
		payees = seed.optJSONArray("payees") != null ? seed.getJSONArray("payees") : payees;
		bills = seed.optJSONArray("bills") != null ? seed.getJSONArray("bills") : bills;
		home = seed.optJSONObject("home") != null ? seed.getJSONObject("home") : home;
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

	/** The account signed in with this ticket ("商户访问凭证"), or null. */
	public Account signedIn(String ticket) {
		for (Account account : accounts) {
			if (account.ticket != null && account.ticket.equals(ticket)) {
				return account;
			}
		}
		return null;
	}

	static String smsKey(String phone, String purpose) {
		return phone + "/" + purpose;
	}

	public Transaction addTransaction(String account, String kind, String device, String amount, String status) {
		Transaction transaction = new Transaction();
		transaction.account = account;
		transaction.kind = kind;
		transaction.device = device;
		transaction.amount = String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(amount));
		transaction.status = status;
		transaction.orderId = "T" + System.currentTimeMillis() + transactions.size();
		transaction.time = new Date();
		transactions.add(transaction);
		return transaction;
	}

	static String newTicket() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}

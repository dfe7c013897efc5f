// Stand-in for the payment servers: the home screen's interfaces (account, business cards, unread
// count, message centre, statistics), push registration, the shell update check and cache sync,
// and the files that the app downloads (APK, images, mPOS G2 files), with HEAD and Range.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers from the seed's "home" object: "functions" and "adverts" (the business cards, each
 * {"flag" or "link", "title", "type"}), "interval" (ms between adverts), "messages" ({"title",
 * "content", "time", "link", "top"}), "shellUpdate" ({"version", "type", "tip"}) and
 * "cacheVersions" ({name: version}). It keeps which messages each merchant has read, which push
 * client ids are registered and the actions reported. The account's 是否提示大财神新手引导 is 是
 * while a newcomer task (Devices.tasks) is open; the WeChat audit state is the account's. The
 * files under FILES are made from what it holds: an APK of the offered version, a solid PNG for
 * each image name, the G2 file of an mPOS update.
 */
public final class Home {

	/** The paths whose files download() serves. */
	static final String FILES = "/(apk|images|g2)/.*";
	static final int PAGE = 10;

	/** Read messages, as merchant code + "/" + message key. */
	private static final Set<String> read = new HashSet<String>();
	private static final Map<String, String> clients = new HashMap<String, String>();
	/** The merchants' actions reported (接口_用户行为统计): merchant code, action, phone model. */
	static final List<String> actions = new ArrayList<String>();
	/** The start of a range whose GET the next download breaks off once (-1: none), and the GETs asked ("path start-end"). */
	public static volatile long breakAt = -1;
	public static final List<String> ranges = new ArrayList<String>();

	private Home() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_账户信息", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			if (account == null) {
				return new JSONObject().put("结果", "-1").put("结果描述", "登录已失效，请重新登录");
			}
			BigDecimal unsettled = BigDecimal.ZERO;
			for (Store.Transaction transaction : store.transactions) {
				if (transaction.account.equals(account.code) && "交易成功".equals(transaction.status)
						&& !"提现".equals(transaction.kind)) {
					unsettled = unsettled.add(new BigDecimal(transaction.amount));
				}
			}
			return PaymentServers.ok("成功").put("结算金额", account.balance.setScale(2).toPlainString())
					.put("未结算金额", unsettled.setScale(2).toPlainString()).put("是否在拍照后上传照片", "否")
					.put("商户结算通道类型", "结算").put("公司标识", account.company).put("商户名称", account.name)
					.put("法人姓名", account.name).put("真实姓名", account.name).put("小额贷商户开关标识", "否")
					.put("商户资金归集类别", "").put("京东钱包费率", account.jd == null ? "" : account.jd.getString("rate"))
					.put("京东钱包结算周期", account.jd == null ? "" : account.jd.getString("cycle"))
					.put("是否提示大财神新手引导", Devices.tasks(store, account).toString().contains(":\"0\"") ? "是" : "否");
		});
		handlers.put("接口_微信商户审核状态", (request, store) -> Repay.signedIn(request, store, account -> {
			if (account.wechat == null || !"审核通过".equals(account.wechat.getString("state"))) {
				return PaymentServers.refuse(account.wechat == null ? "您尚未开通微信收款" : "微信商户" + account.wechat.getString("state"));
			}
			return PaymentServers.ok("审核通过").put("结算周期", account.wechat.getString("cycle"))
					.put("交易费率", account.wechat.getString("rate"));
		}));
		handlers.put("接口_业务卡片", (request, store) -> {
			boolean adverts = "loadAdvertData".equals(request.get("业务编号"));
			JSONArray given = store.home.optJSONArray(adverts ? "adverts" : "functions");
			JSONArray cards = new JSONArray();
			for (int i = 0; given != null && i < given.length(); i++) {
				JSONObject item = given.getJSONObject(i);
				String name = item.optString("flag", "ad" + (i + 1));
				JSONObject card = new JSONObject().put("功能类型", item.optString("type", ""))
						.put("图片URL", "http://resources.example/images/" + name + ".png").put("打开方式", "")
						.put("标题", item.getString("title")).put("链接地址", item.optString("link", ""));
				cards.put(adverts ? card.put("广告序号", i + 1)
						: card.put("业务标识", "").put("功能序号", i + 1).put("功能标识", name));
			}
			return adverts ? PaymentServers.ok("成功").put("广告列表", cards).put("轮播时间间隔", store.home.optInt("interval", 3000))
					: PaymentServers.ok("成功").put("功能图标列表", cards);
		});
		handlers.put("接口_用户行为统计", (request, store) -> {
			if (store.account(request.get("商户编号")) == null) {
				return PaymentServers.refuse("商户不存在");
			}
			actions.add(request.get("商户编号") + " " + request.get("行为") + " " + request.get("手机型号"));
			return PaymentServers.ok("成功").put("@结果", "1");
		});
		handlers.put("接口_未读消息数", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			if (account == null) {
				return new JSONObject().put("结果", "-1").put("结果描述", "登录已失效，请重新登录");
			}
			JSONArray messages = store.home.optJSONArray("messages");
			int unread = 0;
			for (int i = 0; messages != null && i < messages.length(); i++) {
				unread += read.contains(account.code + "/" + key(i)) ? 0 : 1;
			}
			return PaymentServers.ok("成功").put("未读数量", String.valueOf(unread));
		});
		handlers.put("接口_消息列表", (request, store) -> {
			Store.Account account = store.signedIn(request.get("商户访问凭证"));
			JSONArray messages = store.home.optJSONArray("messages");
			int first = (Integer.parseInt(request.get("页码")) - 1) * PAGE;
			if (account == null || messages == null || first >= messages.length()) {
				return new JSONObject().put("结果", "1902").put("结果描述", "没有更多消息");
			}
			JSONArray page = new JSONArray();
			for (int i = first; i < Math.min(first + PAGE, messages.length()); i++) {
				JSONObject message = messages.getJSONObject(i);
				page.put(new JSONObject().put("消息主键", key(i)).put("发送时间", message.getString("time"))
						.put("信息标题", message.getString("title")).put("信息内容", message.getString("content"))
						.put("状态", read.contains(account.code + "/" + key(i)) ? "1" : "0").put("消息类型", "通知")
						.put("图片地址", "").put("文章链接", message.optString("link", ""))
						.put("置顶标识", message.optBoolean("top") ? "1" : "0"));
			}
			return PaymentServers.ok("成功").put("站内信息列表", page);
		});
		handlers.put("接口_消息已读", (request, store) -> Repay.signedIn(request, store, account -> {
			read.add(account.code + "/" + request.get("消息编号"));
			return PaymentServers.ok("成功");
		}));
		handlers.put("接口_推送注册", (request, store) -> {
			String merchant = request.get("商户编号");
			if (store.account(merchant) == null) {
				return PaymentServers.refuse("商户不存在");
			}
			String before = clients.put(merchant, request.get("推送客户端编号"));
			return new JSONObject().put("结果", request.get("推送客户端编号").equals(before) ? "已注册" : "成功");
		});
		handlers.put("接口_检查更新", (request, store) -> {
			JSONObject update = store.home.optJSONObject("shellUpdate");
			if (update == null || update.getString("version").equals(request.get("外壳版本"))) {
				return new JSONObject().put("has_update", "0").put("update_type", "0");
			}
			String version = update.getString("version");
			return new JSONObject().put("has_update", "1").put("update_type", update.getString("type"))
					.put("new_shell_version", version).put("update_tip", update.optString("tip", ""))
					.put("download_url", "https://update.example/apk/" + version + ".apk").put("md5", md5(apk(version)));
		});
		handlers.put("检查缓存数据同步接口", (request, store) -> {
			JSONObject versions = store.home.optJSONObject("cacheVersions");
			JSONArray list = new JSONArray();
			for (String name : request.get("cache_names").split("\\|")) {
				if (versions != null && versions.has(name)) {
					list.put(new JSONObject().put("name", name).put("version", versions.getInt(name)));
				}
			}
			return new JSONObject().put("rescode", "1").put("resmsg", "成功").put("res_list", list.toString());
		});
	}

	/** Serves a file with its Content-Length, and the part that a Range header asks for (206). */
	static void download(HttpExchange exchange, Store store) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] file = null;
		try {
			synchronized (store) {
				file = file(path, name.substring(0, Math.max(0, name.lastIndexOf('.'))), store);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		long start = 0;
		long end = file == null ? 0 : file.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-");
			start = Long.parseLong(bounds[0]);
			end = bounds.length > 1 ? Math.min(end, Long.parseLong(bounds[1])) : end;
		}
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		if (!head) {
			synchronized (ranges) {
				ranges.add(path + " " + start + "-" + end);
			}
		}
		if (file == null || start > end || (!head && start == breakAt)) {
			breakAt = head ? breakAt : -1;
			exchange.sendResponseHeaders(file == null ? 404 : 503, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Length", String.valueOf(end - start + 1));
		if (range != null) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
		}
		exchange.sendResponseHeaders(range == null ? 200 : 206, head ? -1 : end - start + 1);
		try (OutputStream out = exchange.getResponseBody()) {
			if (!head) {
				out.write(file, (int) start, (int) (end - start + 1));
			}
		}
	}

	private static byte[] file(String path, String name, Store store) throws Exception {
		if (path.startsWith("/apk/")) {
			JSONObject update = store.home.optJSONObject("shellUpdate");
			return update != null && update.getString("version").equals(name) ? apk(name) : null;
		}
		if (path.startsWith("/g2/")) {
			for (int i = 0; i < store.mposUpdates.length(); i++) {
				JSONObject update = store.mposUpdates.getJSONObject(i);
				if (name.equals(update.getString("标识")) && update.has("文件")) {
					return Files.readAllBytes(Paths.get(update.getString("文件")));
				}
			}
			return null;
		}
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int colour = name.hashCode() & 0xffffff;
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** The installer of a version: its name line repeated to 250000 bytes, so that it takes several ranges. */
	static byte[] apk(String version) {
		byte[] line = ("cn.net.dacaishen " + version + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] apk = new byte[250000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = line[i % line.length];
		}
		return apk;
	}

	static String md5(byte[] bytes) throws JSONException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new JSONException(e.toString());
		}
	}

	private static String key(int index) {
		return "MSG" + (index + 1);
	}
}

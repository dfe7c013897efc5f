// Stand-in for the photo servers: the photo-task interfaces (接口_拍照请求创建, 拍照上传数量), the
// upload server at upload.example (resumable photo upload in parts, face photos) and the file
// upload at client.payments.example/upload_server/upload.php (the sales-amount video).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo task is created for a merchant and a call type, with the photo groups that call type
 * asks for; the app uploads each photo in parts (a gid per file, kept by its filesign so that a
 * broken upload resumes), then reports each group's uploaded files, which must all be whole.
 */
public final class Photos {

	/** Bytes per part that the upload server asks for. */
	static final int PACKAGE_SIZE = 8192;

	/** The groups each call type asks for: name, display name, min, max, camera type, demo. */
	private static final Map<String, String[][]> GROUPS = new HashMap<String, String[][]>();

	static {
		GROUPS.put("小财神注册", new String[][] {
				{"身份证正面", "身份证正面照", "1", "1", "普通", "../images/demo_sfzzmz.jpg"},
				{"手持身份证", "手持身份证照", "1", "1", "普通", "../images/demo_scsfz.jpg"},
				{"经营场所", "经营场所照", "1", "3", "普通", "../images/demo_jycs.jpg"}});
		GROUPS.put("小财神提额", new String[][] {
				{"营业执照", "营业执照照片", "1", "1", "普通", "../images/demo_yyzz.jpg"},
				{"门头照", "经营场所门头照", "1", "2", "普通", "../images/demo_jycs_mtz.jpg"},
				{"收银台", "经营场所收银台照", "1", "2", "普通", "../images/demo_jycs_syt.jpg"}});
		GROUPS.put("小财神提额二次审核", new String[][] {
				{"经营场所", "经营场所照", "1", "3", "普通", "../images/demo_jycs.jpg"},
				{"租赁合同", "租赁合同照", "0", "3", "普通", "../images/demo_zlht.jpg"}});
	}

	/** One file on the upload server: the parts received so far, in order. */
	static final class Upload {
		String gid;
		int size;
		int packageCount;
		int parts;
		ByteArrayOutputStream received = new ByteArrayOutputStream();

		boolean whole() {
			return parts == packageCount && received.size() == size;
		}
	}

	/** A photo task: who asked, the call type, and the files reported per group name. */
	public static final class Task {
		public String merchant;
		public String callType;
		public final Map<String, String[]> reported = new HashMap<String, String[]>();
	}

	private static final Map<String, Upload> UPLOADS = new HashMap<String, Upload>();
	private static final Map<String, Task> TASKS = new HashMap<String, Task>();
	private static final Map<String, byte[]> FACES = new HashMap<String, byte[]>();
	private static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();

	private Photos() {
	}

	static void register(Map<String, PaymentServers.Handler> handlers) {
		handlers.put("接口_拍照请求创建", (request, store) -> {
			String[][] groups = GROUPS.get(request.get("调用类型"));
			if (store.account(request.get("商户编号")) == null || groups == null) {
				return new JSONObject().put("结果_new", "0").put("结果描述_new",
						groups == null ? "不支持的调用类型" : "商户不存在");
			}
			Task task = new Task();
			task.merchant = request.get("商户编号");
			task.callType = request.get("调用类型");
			String gid = Store.newTicket();
			JSONArray list = new JSONArray();
			for (String[] group : groups) {
				list.put(new JSONObject().put("照片名称", group[0]).put("显示名称", group[1])
						.put("最小数量", Integer.parseInt(group[2])).put("最大数量", Integer.parseInt(group[3]))
						.put("相机类型", group[4]).put("示例", group[5]));
			}
			synchronized (Photos.class) {
				TASKS.put(gid, task);
			}
			return new JSONObject().put("结果_new", "1").put("结果描述_new", "成功")
					.put("拍照请求GID", gid).put("结果列表", list);
		});

		handlers.put("拍照上传数量", (request, store) -> {
			synchronized (Photos.class) {
				Task task = TASKS.get(request.get("拍照请求GID"));
				if (task == null) {
					return PaymentServers.refuse("拍照请求不存在");
				}
				String resources = request.get("上传资源");
				String[] files = resources.isEmpty() ? new String[0] : resources.split("\\|");
				if (!String.valueOf(files.length).equals(request.get("上传数量"))) {
					return PaymentServers.refuse("上传数量与上传资源不符");
				}
				for (String file : files) {
					Upload upload = UPLOADS.get(file);
					if (upload == null || !upload.whole()) {
						return PaymentServers.refuse("照片未上传完整");
					}
				}
				task.reported.put(request.get("照片名称"), files);
				return new JSONObject().put("结果", "成功").put("结果描述", "成功");
			}
		});
	}

	/** The task that the app created under this gid, or null. */
	public static synchronized Task task(String gid) {
		return TASKS.get(gid);
	}

	/** The file uploaded under this filesign once all its parts arrived, else null. */
	public static synchronized byte[] file(String filesign) {
		Upload upload = UPLOADS.get(filesign);
		return upload != null && upload.whole() ? upload.received.toByteArray() : null;
	}

	/** The face photo uploaded for this order number, or null. */
	public static synchronized byte[] face(String orderNumber) {
		return FACES.get(orderNumber);
	}

	/** A whole file posted to upload_server/upload.php, by the address its reply gave. */
	public static synchronized byte[] uploaded(String url) {
		return FILES.get(url);
	}

	/**
	 * Serves /upload_server_2/: resume_upload.php?action=request|upload and face/face_upload.php;
	 * and /upload_server/upload.php, which keeps a whole file and answers its address and size.
	 */
	static void upload(HttpExchange exchange, Store store) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		String reply;
		try {
			synchronized (Photos.class) {
				if (path.equals("/upload_server/upload.php")) {
					byte[] file = parts(body, exchange.getRequestHeaders().getFirst("Content-Type")).get("file");
					if (file == null || file.length == 0) {
						throw new IllegalArgumentException("没有上传文件");
					}
					String url = "https://client.payments.example/upload_server/files/" + Store.newTicket();
					FILES.put(url, file);
					reply = new JSONObject().put("code", "0").put("url", url + "|" + file.length).toString();
				} else if (path.endsWith("face_upload.php")) {
					reply = face(parts(body, exchange.getRequestHeaders().getFirst("Content-Type")), store).toString();
				} else if (query.contains("action=request")) {
					reply = request(new String(body, StandardCharsets.UTF_8)).toString();
				} else {
					reply = part(parts(body, exchange.getRequestHeaders().getFirst("Content-Type"))).toString();
				}
			}
		} catch (JSONException | RuntimeException e) {
			reply = "{\"code\":\"1\",\"desc\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Gives the file its gid and part count, from the URL-encoded form. A file already known by
	 * its filesign and size keeps its gid and the parts received, so that the upload resumes.
	 */
	private static JSONObject request(String form) throws JSONException {
		Map<String, String> fields = PaymentServers.form(form);
		String filesign = fields.getOrDefault("filesign", "");
		int size = Integer.parseInt(fields.getOrDefault("filesize", "0"));
		if (filesign.isEmpty() || size <= 0) {
			return new JSONObject().put("code", "1").put("desc", "文件信息有误");
		}
		Upload upload = UPLOADS.get(filesign);
		if (upload == null || upload.size != size) {
			upload = new Upload();
			upload.gid = Store.newTicket();
			upload.size = size;
			upload.packageCount = (size + PACKAGE_SIZE - 1) / PACKAGE_SIZE;
			UPLOADS.put(filesign, upload);
		}
		return new JSONObject().put("code", "0").put("desc", "成功").put("gid", upload.gid)
				.put("package_size", PACKAGE_SIZE).put("package_count", upload.packageCount);
	}

	/**
	 * Takes part package_number of the file with this gid. A part at or before the next one
	 * expected replaces what followed it; a later one leaves a gap and is not kept.
	 */
	private static JSONObject part(Map<String, byte[]> parts) throws JSONException {
		String gid = text(parts, "gid");
		Upload upload = null;
		for (Upload candidate : UPLOADS.values()) {
			if (candidate.gid.equals(gid)) {
				upload = candidate;
			}
		}
		byte[] data = parts.get("file");
		if (upload == null || data == null) {
			return new JSONObject().put("code", "1").put("desc", "上传信息有误");
		}
		int number = Integer.parseInt(text(parts, "package_number"));
		if (number >= 0 && number <= upload.parts && number < upload.packageCount) {
			byte[] kept = Arrays.copyOf(upload.received.toByteArray(), number * PACKAGE_SIZE);
			upload.received.reset();
			upload.received.write(kept, 0, kept.length);
			upload.received.write(data, 0, data.length);
			upload.parts = number + 1;
		}
		return new JSONObject().put("code", "0").put("desc", "成功")
				.put("succ_package_count", String.valueOf(upload.parts))
				.put("total_package_count", String.valueOf(upload.packageCount));
	}

	/** Keeps the face photo of an order when the merchant's ticket is current. */
	private static JSONObject face(Map<String, byte[]> parts, Store store) throws JSONException {
		Store.Account account = store.account(text(parts, "商户编号"));
		byte[] photo = parts.get("face1");
		if (account == null || account.ticket == null || !account.ticket.equals(text(parts, "商户访问凭证"))) {
			return new JSONObject().put("result", "error").put("errorcode", "e001");
		}
		if (photo == null || photo.length == 0) {
			return new JSONObject().put("result", "error").put("errorcode", "e002");
		}
		FACES.put(text(parts, "订单号"), photo);
		return new JSONObject().put("result", "success").put("errorcode", "");
	}

	private static String text(Map<String, byte[]> parts, String name) {
		byte[] value = parts.get(name);
		return value == null ? "" : new String(value, StandardCharsets.UTF_8);
	}

	/** The parts of a multipart/form-data body by name, split at the boundary that the header gives. */
	static Map<String, byte[]> parts(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1").trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int from = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, from);
			if (next < 0 || from > body.length) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
			String headers = new String(body, from, Math.max(0, headersEnd - from), StandardCharsets.UTF_8);
			String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			if (headersEnd >= 0 && headersEnd < next) {
				parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2)));
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

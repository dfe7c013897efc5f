// Stand-in for the payment servers: one small HTTP and HTTPS server on 127.0.0.1 ports 80 and 443
// that answers the *.example addresses the app posts to, once the run's settings point those hosts
// here (jdk.net.hosts.file) and trust its certificate (javax.net.ssl.trustStore).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the form field "req" that the app posts (a JSON object with "schema", "type" and
 * "@"-prefixed fields), hands it to the handler registered for its "type" and answers with the
 * JSON that handler computes. A type with no handler gets a refusal ("结果" 0 with a
 * "结果描述"); a post whose "req" is not a request gets HTTP 400.
 *
 * Settings: backend.seed (a JSON file of accounts the server starts with, see Store.seed) and
 * the JDK's javax.net.ssl.keyStore / keyStorePassword for the HTTPS certificate.
 */
public final class PaymentServers {

	/** Answers one interface from the request's fields and the data kept in the store. */
	public interface Handler {
		JSONObject answer(Request request, Store store) throws JSONException;
	}

	/** The request's "@" fields, read by name without the "@". */
	public static final class Request {
		private final JSONObject json;

		Request(JSONObject json) {
			this.json = json;
		}

		public String get(String name) {
			return json.optString("@" + name, "");
		}
	}

	/**
	 * Answers a plain request to one path (not a ParamBuilder request) from its raw body, or from
	 * its raw query when it has no body, as a GET.
	 */
	public interface PathHandler {
		String answer(String body, Store store);
	}

	private static final Map<String, Handler> HANDLERS = new HashMap<String, Handler>();
	private static final Map<String, PathHandler> PATHS = new HashMap<String, PathHandler>();
	private static final Store STORE = new Store();
	private static boolean started;

	private static final String HANDLER = "backend.servers.handler";

	private static final String SERVERS = "backend.servers";

	static {
		SignIn.register(HANDLERS);
		Photos.register(HANDLERS);
		Repay.register(HANDLERS);
		Records.register(HANDLERS);
		SmsCodes.register(HANDLERS);
		Withdrawals.register(HANDLERS);
		BankCards.register(HANDLERS);
		Devices.register(HANDLERS);
		CardPayments.register(HANDLERS);
		Logs.register(PATHS);
		CustomerService.register(HANDLERS);
		Passwords.register(HANDLERS);
		Sessions.register(HANDLERS);
		ScanPayments.register(HANDLERS, PATHS);
		PartnerPages.register(HANDLERS, PATHS);
		PublicPayments.register(HANDLERS);
		SalesAmounts.register(HANDLERS, PATHS);
		Home.register(HANDLERS);
		// Last: the card interfaces that the audio reader also posts go by 设备类型.
		Mpos.register(HANDLERS);
	}

	private PaymentServers() {
	}

	/**
	 * Starts both servers once per JVM, and has them answer from this class loader's store. Each
	 * Robolectric sandbox (a test class with other shadows or graphics) loads its own copy of these
	 * classes, with its own store: the servers hand each request to the handler of the copy that
	 * called start last. Ports bound by another process fail the start.
	 */
	public static synchronized void start() throws Exception {
		if (!started) {
			started = true;
			String seed = System.getProperty("backend.seed");
			if (seed != null) {
				STORE.seed(new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)));
			}
		}
		HttpHandler own = exchange -> {
			if (exchange.getRequestURI().getPath().matches("/upload_server(_2)?/.*")) {
				Photos.upload(exchange, STORE);
			} else if (exchange.getRequestURI().getPath().matches(Home.FILES)) {
				Home.download(exchange, STORE);
			} else {
				exchange(exchange);
			}
		};
		System.getProperties().put(HANDLER, own);
		if (System.getProperties().put(SERVERS, Boolean.TRUE) != null) {
			return;
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer http;
		HttpsServer https;
		try {
			http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		} catch (BindException e) {
			System.getProperties().remove(SERVERS);
			throw new IllegalStateException("127.0.0.1:80 or 443 is taken by another process: run in a network "
					+ "namespace of its own (unshare -n)", e);
		}
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", exchange -> ((HttpHandler) System.getProperties().get(HANDLER)).handle(exchange));
			server.setExecutor(Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "payment-servers");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		}
	}

	/** What the servers keep, for tests that check what the app sent. */
	public static Store store() {
		return STORE;
	}

	public static JSONObject ok(String description) throws JSONException {
		return new JSONObject().put("结果", "1").put("结果描述", description);
	}

	public static JSONObject refuse(String description) throws JSONException {
		return new JSONObject().put("结果", "0").put("结果描述", description);
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
		KeyStore keyStore = KeyStore.getInstance(System.getProperty("javax.net.ssl.keyStoreType", "PKCS12"));
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private static void exchange(HttpExchange exchange) throws IOException {
		int status = 200;
		String body = "";
		try {
			String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			PathHandler plain = PATHS.get(exchange.getRequestURI().getPath());
			Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
			if (plain == null) {
				form.putAll(form(raw));
			}
			String text = form.get("req");
			if (plain != null) {
				synchronized (STORE) {
					String query = exchange.getRequestURI().getRawQuery();
					body = plain.answer(raw.isEmpty() && query != null ? query : raw, STORE);
				}
			} else if (text == null) {
				// The entry addresses answer a plain GET, as UrlChecker probes them.
				status = exchange.getRequestURI().getPath().endsWith(".php") ? 200 : 404;
			} else {
				JSONObject request = new JSONObject(text);
				String type = request.getString("type");
				Handler handler = HANDLERS.get(type);
				JSONObject reply;
				synchronized (STORE) {
					reply = handler == null ? refuse("暂不支持该接口：" + type)
							: handler.answer(new Request(request), STORE);
				}
				body = reply.toString();
			}
		} catch (JSONException e) {
			status = 400;
			body = String.valueOf(e.getMessage());
		} catch (RuntimeException e) {
			// A handler's fault answers at once, so that the app's request doesn't wait out its timeout.
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return fields;
	}
}

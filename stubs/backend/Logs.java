// Stand-in for the log server (poscenter.example/logcenter/uplog.php): keeps the uploaded entries.
package backend;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers LogUploader's form post (log=XML&mobileinfo=...&version=..., the log URL-encoded):
 * each &lt;log .../&gt; element of the decoded log field is kept in Store.logs, and the answer is
 * "ok" as the uploader checks. A post with no log element answers "no log".
 */
final class Logs {

	private static final Pattern ENTRY = Pattern.compile("<log [^>]*/>");

	private Logs() {
	}

	static void register(Map<String, PaymentServers.PathHandler> paths) {
		paths.put("/logcenter/uplog.php", (body, store) -> {
			String log = PaymentServers.form(body).get("log");
			Matcher entry = ENTRY.matcher(log == null ? "" : log);
			int before = store.logs.size();
			while (entry.find()) {
				store.logs.add(entry.group());
			}
			return store.logs.size() > before ? "ok" : "no log";
		});
	}
}

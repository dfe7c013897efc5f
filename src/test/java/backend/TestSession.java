package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Signs the seed merchant in against the backend stand-in, and waits for its answers. */
public final class TestSession {

	private TestSession() {
	}

	/** Logs in and keeps what the login screen keeps of the reply (LoginResponseListener), where it keeps it. */
	public static void signIn() throws Exception {
		PaymentServers.start();
		Context context = RuntimeEnvironment.getApplication();
		JSONObject reply = new JSONObject(send(ParamBuilder.getLoginParam(context, "13800000001", "test1234")));
		int[] prefs = {R.string.user_code, R.string.user_ticket, R.string.user_name, R.string.phone_no, R.string.id_tail_num};
		String[] keys = {"商户编号", "商户访问凭证", "商户姓名", "商户手机号_输出", "商户身份证号后四位"};
		for (int i = 0; i < prefs.length; i++) {
			PrefsUtils.putStringPref(context, context.getString(prefs[i]), reply.getString(keys[i]));
		}
	}

	/** Has ActivityManager report the app's task with top as its top screen, as a phone does. */
	public static void reportTask(Activity top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top.getComponentName();
		shadowOf((ActivityManager) top.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	/** Posts a request as the app does and returns the answer. */
	public static String send(String request) {
		String[] reply = new String[1];
		VolleyNetwork network = VolleyNetwork.getInstance(RuntimeEnvironment.getApplication(), "test");
		network.setBaseUrl(Constants.apiUrl);
		network.sendRequest(request, response -> reply[0] = response, error -> reply[0] = "error " + error);
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/** Runs the main looper until done holds, for thirty seconds at most (the machine may be busy). */
	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

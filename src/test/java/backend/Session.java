package backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.swipe.InputPasswordActivity;
import com.prilalix.userinfo.ui.SettingNewerGuide;
import com.prilalix.xqd.common.sign.SignActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/**
 * For tests: the seed account signed in (a ticket on the stand-in, and the preferences that the
 * login screen writes), and a wait for the stand-in's replies.
 */
public final class Session {

	private Session() {
	}

	public static Store.Account signIn(Context context) throws Exception {
		PaymentServers.start();
		Store.Account account = PaymentServers.store().account("13800000001");
		synchronized (PaymentServers.store()) {
			account.ticket = Store.newTicket();
		}
		PrefsUtils.putStringPref(context, context.getString(R.string.user_code), account.code);
		PrefsUtils.putStringPref(context, context.getString(R.string.user_ticket), account.ticket);
		PrefsUtils.putStringPref(context, context.getString(R.string.phone_no), account.phone);
		// A merchant who has seen the newcomer's guide: the home screen doesn't open it again.
		PrefsUtils.putBooleanPref(context, account.code + SettingNewerGuide.isShowGuide, true);
		return account;
	}

	/**
	 * Runs the steps with the app's API pointed at a host that has no server, as when the network
	 * fails on the way, and points it back after.
	 */
	public static void withoutTheServer(Steps steps) throws Exception {
		String api = Constants.apiUrl;
		Constants.apiUrl = "https://offline.example/center/api/entry.php";
		try {
			steps.run();
		} finally {
			Constants.apiUrl = api;
		}
	}

	/** A test's steps, which may throw. */
	public interface Steps {
		void run() throws Exception;
	}

	/** Runs the main looper until done holds, for at most thirty seconds (the machine may be busy). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no reply from the backend stand-in");
	}

	/** The last code sent to phone for purpose, as the phone would show it. */
	public static String smsCode(String phone, String purpose) {
		synchronized (PaymentServers.store()) {
			return PaymentServers.store().smsCodes.get(Store.smsKey(phone, purpose));
		}
	}

	/** The alert shown once the reply comes (a progress dialog is an AlertDialog too: the one after it). */
	public static AlertDialog awaitAlert() throws InterruptedException {
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The signature screen that toSign opens, a stroke drawn on its pad and submitted. */
	public static SignActivity sign(Intent toSign) {
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, toSign).setup().get();
		View pad = sign.findViewById(R.id.wp_sign);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 80, 40, 0));
		sign.findViewById(R.id.btn_submit).performClick();
		return sign;
	}

	/** The next start of type (the starts are kept for the whole app: others are passed over). */
	public static Intent awaitStarted(Activity activity, Class<?> type) throws InterruptedException {
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
				&& type.getName().equals(started[0].getComponent().getClassName()));
		return started[0];
	}

	/** Opens the PIN screen that toPin starts, types digits on its keypad and submits them. */
	public static InputPasswordActivity enterPin(Intent toPin, String digits) throws Exception {
		InputPasswordActivity pin = Robolectric.buildActivity(InputPasswordActivity.class, toPin).setup().get();
		for (char digit : digits.toCharArray()) {
			pin.findViewById(R.id.class.getField("btn_" + digit).getInt(null)).performClick();
		}
		assertEquals("******", ((TextView) pin.findViewById(R.id.et_password)).getText().toString());
		pin.findViewById(R.id.btn_submit).performClick();
		return pin;
	}
}

package cn.net.dacaishen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import reader.AudioJackReader;
import reader.ShadowAudioJack;
import reader.ShadowBluetoothReader;
import reader.ShadowReaderAdapter;

/**
 * The README's start command: the Application and the launcher activity from the manifest under
 * Robolectric, then (with -Dactivity=NAME and -Dextras=key=value,...) the screen named. Prints each
 * screen's visible text and writes its screenshot to target/screens/NAME.png; -Dposition=LAT,LNG,ADDRESS
 * gives the location stand-in a position. Runs only when named
 * with -Dtest=Start. With -Dsignin=true the seed merchant is signed in first; the card readers'
 * stand-ins are joined (with -Dreader.plugged=true the MIS Pro reader is plugged in once the screen
 * is open), -Dlogin=PHONE,PASSWORD signs in on the sign-in screen that the launcher leads to,
 * and -Dwait=SECONDS lets a screen work with them and the backend before it is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAudioJack.class, ShadowBluetoothReader.class, ShadowReaderAdapter.class})
public class Start {

    @Test
    public void start() throws Exception {
        backend.PaymentServers.start();
        onWifi();
        locate(System.getProperty("position", ""));
        if (Boolean.getBoolean("signin")) {
            backend.TestSession.signIn();
        }
        ShadowAudioJack.connect();
        ShadowBluetoothReader.switchOn();
        String next = System.getProperty("activity", "");
        Intent first = next.isEmpty() ? withExtras(new Intent()) : new Intent();
        Activity current = Robolectric.buildActivity(com.prilalix.xqd.MainActivity.class, first).setup().get();
        show(current);
        if (next.isEmpty()) {
            follow(current);
        } else {
            current.startActivity(withExtras(new Intent().setClassName(current, next)));
            Intent started = shadowOf(current).getNextStartedActivity();
            show(Robolectric.buildActivity(type(next), started).setup().get());
        }
    }

    /**
     * Opens and shows each screen that the one before starts, as the phone would; a screen opened
     * for a result (the guide) is taken as done, and its result handed back.
     */
    private static void follow(Activity current) throws Exception {
        for (int i = 0; i < 5; i++) {
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult =
                    shadowOf(current).getNextStartedActivityForResult();
            Intent started = shadowOf(current).getNextStartedActivity();
            if (started == null) {
                return;
            }
            started = forResult == null ? started : forResult.intent;
            Activity opened = Robolectric.buildActivity(type(started.getComponent().getClassName()), started)
                    .setup().get();
            show(opened);
            signIn(opened);
            if (forResult != null) {
                shadowOf(current).receiveResult(started, Activity.RESULT_OK, null);
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                current = opened;
            }
        }
    }

    /**
     * With -Dlogin=PHONE,PASSWORD, fills the sign-in screen and taps 登录, then waits for the stand-in's
     * answer: the next screen, or the refusal's toast, which it prints.
     */
    private static void signIn(Activity screen) throws InterruptedException {
        String[] login = System.getProperty("login", "").split(",", 2);
        if (login.length < 2 || !(screen instanceof com.prilalix.userinfo.login.ui.LoginActivity)) {
            return;
        }
        ((TextView) screen.findViewById(R.id.et_phone)).setText(login[0]);
        ((TextView) screen.findViewById(R.id.et_pwd)).setText(login[1]);
        screen.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 1500 && shadowOf(screen).peekNextStartedActivity() == null
                && org.robolectric.shadows.ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * With -Dposition=LAT,LNG[,ADDRESS], the location stand-in reports that position, and locating
     * starts as the launcher starts it.
     */
    private static void locate(String position) {
        String[] parts = position.split(",", 3);
        if (parts.length >= 2) {
            com.baidu.location.LocationClient.setPosition(new com.baidu.location.BDLocation(
                    com.baidu.location.BDLocation.TypeGpsLocation, Double.parseDouble(parts[0]),
                    Double.parseDouble(parts[1]), 0, null, null, null, parts.length > 2 ? parts[2] : ""));
            com.prilalix.common.location.LocationHelper.getInstance()
                    .startLocation(org.robolectric.RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Puts the phone on Wi-Fi: Robolectric's default network has no type name, which a phone's
     * always has and CommonUtils.getNetworkType reads.
     */
    public static void onWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Adds the extras given as -Dextras=key=value,key=value. */
    private static Intent withExtras(Intent intent) {
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> type(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static void show(Activity activity) throws Exception {
        backend.TestSession.reportTask(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        if (Boolean.getBoolean("reader.plugged")) {
            AudioJackReader.plugIn(activity);
        }
        for (long end = System.currentTimeMillis() + 1000 * Long.getLong("wait", 0); System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        printText(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}

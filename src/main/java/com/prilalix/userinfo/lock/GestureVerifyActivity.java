/*
 * Full-screen lock screen that asks for the stored gesture. GestureLayout checks patterns and
 * reports to GestureVerifyCallback. One link opens the gesture settings. The other clears user
 * info, logs out and clears the lock. GestureCloseVerifyActivity and GestureEditActivity send a
 * finish broadcast that FinishReceiver receives. The receiver is registered in onCreate and
 * released in onDestroy, and views are rebuilt in every onStart. Pressing back twice finishes
 * every activity in ActivityStack.
 */
package com.prilalix.userinfo.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.base.ActivityStack;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.lock.manager.GestureLockManager;
import com.prilalix.userinfo.lock.widget.GestureLayout;
import com.prilalix.userinfo.ui.SettingGustureLockActivity;

import java.util.Timer;

public class GestureVerifyActivity extends Activity implements View.OnClickListener{

    private String phoneNo, gesturePassword;
    String maskedPhone;
    private FrameLayout gestureContainer;
    GestureLayout gestureView;
    ImageView userLogo;
    TextView phoneText, tipText;
    GestureLockManager gestureManager;
    private TextView managerPasswordText, otherAccountText;
    /**
     * Static, so the value is shared by every instance. It is set true in onCreate, and nothing in
     * this class sets it false.
     */
    static boolean isVerified;
    /**
     * Set by the first back press; a second press while it is true exits everything.
     */
    boolean exitPending = false;
    /**
     * Created on first use, and the same timer is reused for later schedules. It is cancelled in
     * onDestroy.
     */
    private Timer exitTimer;
    /**
     * Set to null after unregistering, so the guard in unregisterFinishReceiver skips a second
     * unregister.
     */
    private BroadcastReceiver finishReceiver = new FinishReceiver(this);

    /**
     * For example, "12345678901" becomes "123****8901". A string shorter than 11 characters, empty
     * or null gives "".
     */
    private String maskPhone(String phone) {
        return (!TextUtils.isEmpty(phone) && phone.length() >= 11) ? phone.subSequence(0, 3) + "****" + phone.subSequence(7, 11)
                : "";
    }

    private void markVerified() {
        isVerified = true;
    }

    /**
     * Called from onStart, so the phone number, stored gesture and GestureLayout are read and
     * built again each time the screen becomes visible.
     */
    private void initViews() {
        phoneNo = PrefsUtils.getStringPref(this, getResources().getString(R.string.phone_no), "");
        maskedPhone = maskPhone(phoneNo);
        managerPasswordText = (TextView) findViewById(R.id.text_manager_gesture_password);
        otherAccountText = (TextView) findViewById(R.id.text_other_account);

        userLogo = (ImageView) findViewById(R.id.user_logo);
        phoneText = (TextView) findViewById(R.id.text_phone_number);
        tipText = (TextView) findViewById(R.id.text_tip);

        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        String userId = PrefsUtils.getStringPref(this, getString(R.string.phone_no), "");
        gestureManager = GestureLockManager.getInstance((Context) this);
        gestureManager.setUserId(userId);
        gesturePassword = gestureManager.getGesturePassword();

        // Passes true with the stored gesture, so drawn patterns are checked against it.
        gestureView = new GestureLayout(this, true, gesturePassword, new GestureVerifyCallback(this));
        gestureView.setParentView(gestureContainer);
    }

    private void bindListeners() {
        managerPasswordText.setOnClickListener(this);
        otherAccountText.setOnClickListener(this);
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_GestureVerifyActivity");
        registerReceiver(finishReceiver, filter);
    }

    private void unregisterFinishReceiver() {
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows "press again to exit" and schedules ClearLockFlagTask after 2000
        // ms. Each such first press schedules another task on the same timer.
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            if (exitTimer == null) {
                exitTimer = new Timer();
            }
            exitTimer.schedule(new ClearLockFlagTask(this), 2000L);
        } else {
            // The second press finishes every activity in ActivityStack, then this one, before the
            // default back handling runs.
            for (Activity activity : ActivityStack.getActivities()) {
                activity.finish();
            }
            finish();
            super.onBackPressed();
        }
    }
    
    @Override
    public void onClick(View v) {
         switch (v.getId()) {
         case R.id.text_manager_gesture_password:
            Intent intent = new Intent();
            intent.putExtra("manager_gesture_ps", "manager_gesture_ps");
            intent.setClass(this, SettingGustureLockActivity.class);
            startActivity(intent);
            break;
        case R.id.text_other_account:
            // Runs in this order: clear user info, log out and open login, then clear the lock
            // with true.
            gestureManager.clearUserInfo();
            gestureManager.logoutAndGoLogin(this);
            gestureManager.clearLock(true);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gesture_verify);
        markVerified();
        // Stays registered while the screen is stopped under the close or edit screens, so their
        // broadcast still reaches it.
        registerFinishReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitTimer != null) {
            // Cancelling the timer keeps a pending ClearLockFlagTask from running after the
            // activity is destroyed.
            exitTimer.cancel();
            exitTimer = null;
        }
        unregisterFinishReceiver();
    }


    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initViews();
        bindListeners();
    }

}

/*
 * Lets the user draw a new gesture for the lock. GestureLayout is created with no stored password
 * and reports patterns to GestureEditCallback. isFirstStep, firstPassword, tipText and the
 * indicator methods are package-private, so that callback and the Edit listeners in this package
 * can reach them. resetInput returns the screen to its first step. saveGesture stores a pattern
 * locally, while requestSaveGesture sends a request whose reply goes to EditSetResponseListener.
 * The screen finishes itself in onStop, so leaving it discards any partly entered pattern.
 */
package com.prilalix.userinfo.lock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.lock.manager.GestureLockManager;
import com.prilalix.userinfo.lock.widget.GestureLayout;
import com.prilalix.userinfo.lock.widget.LockIndicator;

//手势密码编辑界面
public class GestureEditActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener{
    
    private FrameLayout gestureContainer;
    GestureLayout gestureView;
    private LockIndicator lockIndicator;
    TextView resetText;
    /**
     * Assigned in requestSaveGesture before the cancelable progress dialog appears.
     */
    VolleyNetwork request;
    
    /**
     * isFirstStep is true at start and after resetInput. resetInput never clears firstPassword.
     */
    boolean isFirstStep = true;
    String firstPassword = null;
    GestureLockManager gestureManager;
    TextView tipText;
    
    //请求后台接口 传入用户信息 和手势密码 
    final void requestSaveGesture(String hongbaoUser, String userCode, String userTicket, String password) {
        request = VolleyNetwork.getInstance(this, this.getClass().getName());
        DialogUtils.showProgressWithCancel(this, "加载中", true, false, new EditCancelListener(this));
        
        String req = ParamBuilder.getGesturePasswordParam(hongbaoUser, userCode, userTicket);
        
        VolleyNetwork volley = VolleyNetwork.getInstance(this, this.getClass().getName());
        volley.setBaseUrl(Constants.apiUrl);
        volley.setTimeoutMs(30000);
        volley.sendRequest(req, new EditSetResponseListener(this, password), new EditErrorListener(this));
    }
    
    void setIndicatorPath(String pathString) {
        // initViews and resetInput both pass an empty string here.
        lockIndicator.setPath(pathString);
    }
    
    final boolean isValidGesture(String pwd) {
        // A null or empty string fails. A 3-character string fails and a 4-character one passes.
        return (!TextUtils.isEmpty(pwd) && (pwd.length() >= 4));
    }
    
    //保存手势密码
    final void saveGesture(String password) {
        gestureView.setDelay(0L);
        // Stores the pattern, turns the lock on and resets the fail count to 5. With 5,
        // GestureInputCallback counts 4, 3, 2, 1 on wrong patterns and shows the re-login alert at
        // 0.
        gestureManager.setGesturePassword(password);
        gestureManager.setLockEnabled(true);
        gestureManager.setFailCount(5);
    }
    
    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable)null);
        actionBar.setTitle(R.string.setup_gesture_code);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }
    
    private void initViews() {
        // The stored phone number serves as the manager's user id, as on the verify screens.
        String userId = PrefsUtils.getStringPref(this, getString(R.string.phone_no), "");
        String userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code), "");
        String userTicket = PrefsUtils.getStringPref(this, getString(R.string.user_ticket), "");
        gestureManager = GestureLockManager.getInstance((Context) this);
        gestureManager.setUserId(userId);

        resetText = (TextView) findViewById(R.id.text_reset);
        resetText.setClickable(false);
        lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        tipText = (TextView) findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        // Passes false and "" because there is no stored gesture to compare against, unlike the
        // verify screens.
        gestureView = new GestureLayout(this, false, "", new GestureEditCallback(this, userCode, userTicket));
        gestureView.setParentView(gestureContainer);

        setIndicatorPath("");
    }

    private void bindListeners() {
        resetText.setOnClickListener(this);
    }

    
    /**
     * Called from the reset text's click handler.
     */
    final void resetInput() {
        isFirstStep = true;
        setIndicatorPath("");
        // Restores the first-step prompt.
        tipText.setText(getString(R.string.set_gesture_pattern));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    public void sendFinishBroadcast(){
        Intent intent = new Intent();
        // Same action that GestureVerifyActivity's receiver listens for.
        intent.setAction("finish_GestureVerifyActivity");
        sendBroadcast(intent);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.text_reset:
            resetInput();
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_edit);
        initViews();
        setupActionBar();
        bindListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            res = true;
            break;
        default:
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics session tracking, paired with the onResume call.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
    

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means that switching away abandons this screen; it must be opened
        // again.
        finish();
    }
}

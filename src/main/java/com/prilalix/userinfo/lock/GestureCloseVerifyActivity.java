/*
 * Screen that asks for the current gesture before the gesture lock is turned off or changed.
 * GestureLayout checks drawn patterns against the stored password and reports to
 * GestureInputCallback. Its delete action calls requestDeleteGesture, and the reply reaches
 * finishVerifySuccess through DeleteResponseListener. A link opens a dialog where the account
 * password can be typed instead; DialogButtonListener sends it through requestVerify to
 * VerifyResponseListener. onStart reads the intent extras that choose between the close and change
 * flows, and gestureManager, created in onCreate, must exist before onStart registers its screen
 * receiver.
 */
package com.prilalix.userinfo.lock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.prilalix.userinfo.ui.SettingGustureLockActivity;

//手势密码输入界面
public class GestureCloseVerifyActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener{
    
    private FrameLayout gestureContainer;
    GestureLayout gestureView;
    GestureLockManager gestureManager;
    TextView titleText;
    private TextView accountLoginText, phoneText;
    /**
     * passwordUpdateState is null in the close flow and non-null in the change flow;
     * finishVerifySuccess branches on it.
     */
    private String passwordUpdateState,maskedPhone;
    /**
     * gesturePassword starts as the stored gesture and is later overwritten by the typed account
     * password. settingState selects the branch VerifyResponseListener takes.
     */
    String gesturePassword,settingState;
    
    String phoneNo;
    /**
     * Set by showInputDialog and read by DialogButtonListener.
     */
    AlertDialog dialog;
    private Button positiveButton, negativeButton;

    EditText passwordInput;
    
    /**
     * Assigned only in requestDeleteGesture, so DialogCancelListener can call cancelAll on it.
     */
    VolleyNetwork request;

    /**
     * The progress dialog shown here is dismissed by VerifyResponseListener or
     * VerifyErrorListener. The instance is keyed by this class's name, and the timeout is 30
     * seconds.
     */
    void requestVerify(String phone, String password) {
        DialogUtils.showProgress(this, "加载中");

        String req = ParamBuilder.getLoginParam(this, phone, password);

        VolleyNetwork volley = VolleyNetwork.getInstance(this, getClass().getName());
        volley.setBaseUrl(Constants.apiUrl);
        volley.setTimeoutMs(30000);
        volley.sendRequest(req, new VerifyResponseListener(this), new VerifyErrorListener(this));
    }
    
    /**
     * The progress dialog is cancelable and wired to DialogCancelListener. GestureInputCallback
     * passes "删除" as the operation.
     */
    void requestDeleteGesture(String userCode, String userTicket, String operation) {
        request = VolleyNetwork.getInstance(this, this.getClass().getName());
        DialogUtils.showProgressWithCancel(this, "加载中", true, false, new DialogCancelListener(this));

        String req = ParamBuilder.getGesturePasswordParam(userCode, userTicket, operation);

        VolleyNetwork volley = VolleyNetwork.getInstance(this, getClass().getName());
        volley.setBaseUrl(Constants.apiUrl);
        volley.setTimeoutMs(30000);
        volley.sendRequest(req, new DeleteResponseListener(this), new DeleteErrorListener(this));
    }
    
    /**
     * For example, "12345678901" becomes "123****8901". Only the first 11 characters are used. A
     * null, empty or shorter string gives "".
     */
    private String maskPhone(String phone){//隐藏手机号码中间四位
        return (!TextUtils.isEmpty(phone) && phone.length() >= 11) ? phone.subSequence(0, 3) + "****" + phone.subSequence(7, 11) : "";
    }

    /**
     * A single listener serves both dialog buttons and tells them apart by view id.
     */
    private View.OnClickListener dialogClickListener =  new DialogButtonListener(this);

    /**
     * Runs in onStart, so the extras are read again each time the screen becomes visible.
     */
    private void readIntentExtras() {
        passwordUpdateState = getIntent().getStringExtra("passwrod_update");
        settingState = getIntent().getStringExtra("setting_state_ps");
    }
    
    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // Enables the home item that onOptionsItemSelected handles by finishing.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable)null);
        actionBar.setTitle(R.string.verify_gesture_password);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }
    
    private void initViews() {
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        titleText = (TextView) findViewById(R.id.text_title);
        accountLoginText = (TextView) findViewById(R.id.verify_account_login);
        
        // The user id is the stored phone number. It is set on the manager before the stored
        // gesture is read.
        String userId = PrefsUtils.getStringPref(this, getString(R.string.phone_no), "");
        String userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code), "");
        String userTicket = PrefsUtils.getStringPref(this, getString(R.string.user_ticket), "");
        gestureManager = GestureLockManager.getInstance((Context) this);
        gestureManager.setUserId(userId);
        gesturePassword = gestureManager.getGesturePassword();

        // userCode and userTicket are captured at this point. Values that VerifyResponseListener
        // later writes to prefs do not reach this callback.
        gestureView = new GestureLayout(this, true, gesturePassword, new GestureInputCallback(this, userCode, userTicket));
        gestureView.setParentView(gestureContainer);
    }

    private void bindListeners() {
        accountLoginText.setOnClickListener(this);
    }
    
    //跳转手势密码界面
    final void closeGestureAndOpenSettings() {
        // Clears the stored gesture and disables the lock before opening settings.
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing settings instance in
        // the task.
        gestureManager.setGesturePassword(null);
        gestureManager.setLockEnabled(false);

        Intent intent = new Intent();
        intent.setClass(GestureCloseVerifyActivity.this,SettingGustureLockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    //跳转手势密码编辑界面
    private void startGestureEdit() {
        Intent gestureEdit = new Intent(this, GestureEditActivity.class);
        startActivity(gestureEdit);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * DeleteResponseListener calls this on success. Both branches end with finish().
     */
    public void finishVerifySuccess(){
        if(passwordUpdateState == null){//如果不是 更改手势密码流程就是 关闭手势密码流程
            gestureManager.setGesturePassword(null);
            gestureManager.setLockEnabled(false);
            // The broadcast closes GestureVerifyActivity through its FinishReceiver before
            // settings opens with the hide flag.
            sendFinishBroadcast(); //关闭 手势验证界面
            Intent intent = new Intent();
            intent.putExtra("hide_manager_gesture_ps", "hide_manager_gesture_ps");
            intent.setClass(GestureCloseVerifyActivity.this,SettingGustureLockActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            
        } else {//更改手势密码流程
            startGestureEdit();
        }
        finish();
    }
    
    public void sendFinishBroadcast() {//发送广播 关闭相关界面
        Intent intent = new Intent();
        // This action string must match the filter in
        // GestureVerifyActivity.registerFinishReceiver.
        intent.setAction("finish_GestureVerifyActivity");
        sendBroadcast(intent);
    }

    public void showInputDialog() {

        LayoutInflater factory = LayoutInflater.from(this);
        // A new view is inflated on each call, and the previous dialog reference is overwritten.
        final View textEntryView = factory.inflate(R.layout.gesture_password_input_dialog, null);
        phoneText = (TextView)textEntryView.findViewById(R.id.tv_phone_no);
        
        // The phone number is read again from prefs; phoneNo is later used by
        // DialogButtonListener.
        phoneNo = PrefsUtils.getStringPref(this,getResources().getString(R.string.phone_no), "");
        maskedPhone = maskPhone(phoneNo);
        phoneText.setText(maskedPhone);
        
        positiveButton = (Button) textEntryView.findViewById(R.id.dialog_positive_button);
        negativeButton = (Button) textEntryView.findViewById(R.id.dialog_negative_button);
        passwordInput = (EditText) textEntryView.findViewById(R.id.dialog_edit_text);

        positiveButton.setOnClickListener(dialogClickListener);
        negativeButton.setOnClickListener(dialogClickListener);

        dialog = new AlertDialog.Builder(this).setView(textEntryView).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.verify_account_login:
            showInputDialog();
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_close_verify);
        setupActionBar();
        // Must follow setContentView, because initViews looks up views.
        initViews();
        bindListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Leaves the lock state unchanged.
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
        readIntentExtras();
        // Registered here and released in onStop, so the receiver is active only while the screen
        // is visible.
        gestureManager.registerScreenReceiver();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        gestureManager.unregisterScreenReceiver();
    }
}

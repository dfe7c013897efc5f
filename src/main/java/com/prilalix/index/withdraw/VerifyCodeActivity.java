package com.prilalix.index.withdraw;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.sms.SmsCodeListener;
import com.prilalix.common.sms.SmsObserver;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

/**
 * 短信验证码页面. The "action_flag" extra says who opened it: "action_withdraw" (WithdrawActivity)
 * and "action_add_bankcard" (AddBankCardActivity) get the checked code back as the result extra
 * "verify_code"; "action_update_phone" (SettingUpdatePhoneInput, the new number in "update_phone",
 * its code already sent) creates the phone-change photo task with the code.
 */
public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener, SmsCodeListener {
    /** Seconds before the code can be sent again. */
    static final int RESEND_SECONDS = 60;

    String actionFlag;
    /** The merchant's own phone number, as signed in. */
    String phoneNumber;
    /** The number the code goes to: the new one for a phone change, else phoneNumber. */
    private String codePhone;
    private String userCode;
    private String userTicket;

    EditText codeInput;
    private TextView phoneView;
    private Button resendButton;
    private Button confirmButton;
    private CountDownTimer countdown;
    private SmsObserver smsObserver;
    private Handler codeHandler = new VerifyCodeHandler(this);

    /** The code's purpose, as the server files it. */
    private String purpose() {
        if ("action_update_phone".equals(actionFlag)) {
            return "手机号变更";
        }
        return "action_add_bankcard".equals(actionFlag) ? "添加银行卡" : "提现";
    }

    /**
     * 获取手机验证码
     */
    private void requestCode() {
        DialogUtils.showProgress(this, "加载中");
        String req = ParamBuilder.getSmsCodeWithVoiceParam(codePhone, purpose(), "否", "");
        VolleyNetwork network = VolleyNetwork.getInstance(this, getClass().getName());
        CommonUtils.logMessage("获取手机验证码：req = " + req);
        network.setBaseUrl(Constants.apiUrl);
        network.setTimeoutMs(30000);
        network.sendRequest(req, new GetPhoneCodeListener(this, codePhone), new ResendCodeErrorListener(this));
    }

    /**
     * 手机验证码预校验. Fewer than four digits are refused here.
     */
    private void checkCode() {
        String code = codeInput.getText().toString().trim();
        if (code.length() < 4) {
            showToast("请输入4位验证码");
            return;
        }
        DialogUtils.showProgress(this, "加载中");
        String req = ParamBuilder.getPhoneCodeCheckParam(codePhone, purpose(), code);
        VolleyNetwork network = VolleyNetwork.getInstance(this, getClass().getName());
        CommonUtils.logMessage("手机验证码预校验：req = " + req);
        network.setBaseUrl(Constants.apiUrl);
        network.setTimeoutMs(30000);
        network.sendRequest(req, new PhoneCodeCheckListener(this, codePhone), new VerifyCodeErrorListener(this));
    }

    /**
     * The code went to phone: shows where, and holds the resend button for RESEND_SECONDS.
     */
    final void startCountdown(String phone) {
        phoneView.setText("验证码已发送至" + phone);
        resendButton.setEnabled(false);
        if (countdown != null) {
            countdown.cancel();
        }
        countdown = new CountDownTimer(RESEND_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setText((millisUntilFinished + 999) / 1000 + "秒后重新发送");
            }

            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                resendButton.setText("重新发送");
            }
        }.start();
    }

    /**
     * The server accepted the code: hands it back to the screen that asked for it.
     */
    final void onCodeConfirmed() {
        Intent data = new Intent();
        data.putExtra("verify_code", codeInput.getText().toString().trim());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 创建修改手机拍照任务: moving from oldPhone to newPhone, with the checked code.
     */
    final void submitPhoneChange(String oldPhone, String newPhone) {
        DialogUtils.showProgress(this, "加载中");
        String req = ParamBuilder.getPhoneChangeTaskParam(userCode, userTicket, oldPhone, newPhone,
                codeInput.getText().toString().trim());
        VolleyNetwork network = VolleyNetwork.getInstance(this, getClass().getName());
        CommonUtils.logMessage("创建修改手机拍照任务：req = " + req);
        network.setBaseUrl(Constants.apiUrl);
        network.setTimeoutMs(30000);
        network.sendRequest(req, new PhotoTaskCreateListener(this), new BindPhoneErrorListener(this));
    }

    /**
     * The photo task is made: its result screen leads on to the task (photoFlag is its 标识).
     */
    final void startUpdatePhone(String photoFlag) {
        Intent intent = new Intent();
        // Named, not linked: the phone-change screens build apart from this shared screen.
        intent.setClassName(this, "com.prilalix.userinfo.ui.SettingUpdatePhoneDetails");
        intent.putExtra("photo_flag", photoFlag);
        startActivity(intent);
        finish();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.verify_code_title);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    @Override
    public void initViews() {
        phoneView = (TextView) findViewById(R.id.tv_phone_number);
        codeInput = (EditText) findViewById(R.id.et_verification_code);
        resendButton = (Button) findViewById(R.id.btn_verification_code);
        confirmButton = (Button) findViewById(R.id.btn_get_verification_next);
        resendButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code), null);
        userTicket = PrefsUtils.getStringPref(this, getString(R.string.user_ticket), null);
        phoneNumber = PrefsUtils.getStringPref(this, getString(R.string.phone_no), null);
        actionFlag = getIntent().getStringExtra("action_flag");
        if ("action_update_phone".equals(actionFlag)) {
            codePhone = getIntent().getStringExtra("update_phone");
            startCountdown(codePhone);
        } else {
            codePhone = phoneNumber;
            requestCode();
        }
        // Fills the code in when the SMS arrives.
        smsObserver = new SmsObserver(new Handler(), this);
        smsObserver.setListener(this);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    @Override
    public void onCodeFound(String code) {
        Message message = new Message();
        message.what = 0;
        message.obj = code;
        codeHandler.sendMessage(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verification_code:
                requestCode();
                break;
            case R.id.btn_get_verification_next:
                checkCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        initActionBar();
    }

    @Override
    protected void onDestroy() {
        if (countdown != null) {
            countdown.cancel();
        }
        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

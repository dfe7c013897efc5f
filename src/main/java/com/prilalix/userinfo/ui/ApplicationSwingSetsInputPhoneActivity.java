/*
 * Collects a contact phone number and submits a WeChat Pay QR-code application for the stored
 * user. initData loads the user code and ticket from preferences. A click validates the number,
 * disables the button and sends the request, whose response and error listeners receive this
 * activity. Going back reopens the previous page with the same what and url extras.
 */
package com.prilalix.userinfo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.base.ActivityStack;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

public class ApplicationSwingSetsInputPhoneActivity extends BaseActivity implements View.OnClickListener {
    private String userCode = "";
    private String userTicket = "";
    private String what;
    private String url;

    /**
     * Forwards the what and url extras read in initViews, then disables submit; initViews must
     * have run first so that submitButton is set.
     */
    private void startTargetActivity(Context context, Class<?> startClass) {
        Intent intent = new Intent(context, startClass);
        intent.putExtra("what", what);
        intent.putExtra("url", url);
        startActivity(intent);
        submitButton.setEnabled(false);
    }

    /**
     * Null or empty input is rejected before CommonUtils.isPhoneNumber is consulted; the text is
     * not trimmed, so a number with spaces reaches the checker as typed.
     */
    private boolean isValidPhone(String numberPhone) {
        boolean ph = false;
        if (null == numberPhone || "".equals(numberPhone)) {
            return ph;
        } else {
            ph = CommonUtils.isPhoneNumber(numberPhone);
        }
        return ph;
    }

    private Button submitButton;
    private EditText phoneEdit;

    private void submitApplication(String contactTel) {
        DialogUtils.showProgressWithCancel(this, "正在提交，请稍等...", true, true,
                null);
        // Combines the stored user code and ticket with a fixed flag literal and the contact
        // number; both stored values are empty strings if initData found nothing.
        String applyData = ParamBuilder.getWechatMerchantApplyParam(userCode, userTicket, "是", contactTel);
        VolleyNetwork network =
                VolleyNetwork.getInstance(getContext(), getContext().getClass().getName());
        CommonUtils.logMessage("req");
        network.setBaseUrl(Constants.apiUrl);
        // Gives the request 30 seconds before it times out.
        network.setTimeoutMs(30000);
        network.sendRequest(applyData, new SwingPhoneResponseListener(this),
                new SwingPhoneErrorListener(this));
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle("申请微信支付二维码摆台");
        Drawable drawable =
                this.getResources().getDrawable(R.drawable.ationbar_bg);
        actionBar.setBackgroundDrawable(drawable);
    }

    @Override
    public void initViews() {
        what = this.getIntent().getStringExtra("what");
        url = this.getIntent().getStringExtra("url");
        submitButton = (Button) findViewById(R.id.btn_submit_application);
        phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Both lookups default to empty strings, so these fields are never null after this runs.
        userCode =
                PrefsUtils.getStringPref(getContext(),
                        this.getString(R.string.user_code), "");
        userTicket =
                PrefsUtils.getStringPref(getContext(),
                        this.getString(R.string.user_ticket), "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_application:
                String phoneNum = phoneEdit.getText().toString();
                if (isValidPhone(phoneNum)) {
                    // Disabled before sending so that repeated taps cannot fire a second request;
                    // nothing in this class enables it again.
                    submitButton.setEnabled(false);
                    submitApplication(phoneNum);
                } else {
                    // An invalid number leaves the button enabled and shows a long toast.
                    Toast.makeText(getContext(),
                            "手机号码格式错误，请重新输入", Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_application_swing_sets_in_phone_layout);
        this.initActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //点击返回图标事件
            case android.R.id.home:
                // Home relaunches the first page with the same extras, then removes this one from
                // ActivityStack, and the superclass still handles the item.
                this.startTargetActivity(this, ApplicationSwingSetsActivity.class);
                ActivityStack.getInstance().removeActivity(this);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Screen for changing the account's phone number. initViews reads the old phone number, user code
 * and ticket from preferences, hides the main layout and queries the account-change status.
 * Tapping next copies the typed number into phoneNumber and sends the change-task request. The
 * status, task and verify-code requests each reply to listener objects built with this activity,
 * and all three go through VolleyNetwork with the same base URL and a 30-second timeout.
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.index.withdraw.VerifyCodeActivity;

public class SettingUpdatePhoneInput extends BaseActivity implements View.OnClickListener{
    private EditText phoneInput; //新手机号码
    private TextView oldPhoneView;
    /**
     * Stored phone number, shown read-only. It is null when the phone_no preference is absent.
     */
    private String oldPhone;
    /**
     * New number, set from phoneInput only when next is tapped. createPhoneChangeTask and
     * requestVerifyCode both send this value.
     */
    private String phoneNumber;
    /**
     * Read from preferences in initViews with a null default, then passed as is into the request
     * parameters.
     */
    private String userCode;
    private String userTicket;
    LinearLayout mainLayout;

    private Button nextButton;

    /**
     * Created during field initialisation, before any view exists, and attached to phoneInput in
     * initViews.
     */
    private TextWatcher phoneWatcher = new PhoneInputWatcher(this);

    // 供监听器类调用私有的 openTaskDetail
    static void access$4300(SettingUpdatePhoneInput input, String taskNum) {
        input.openTaskDetail(taskNum);
    }

    /**
     * 打开任务详情
     */
    void openTaskDetail(String taskNum){
        CommonUtils.logMessage("*****toTaskDetail");
        // Opens the web view with webtype 43 and the task number as params. finish then removes
        // this screen.
        Intent intent = new Intent(getActivity(), QDWebViewActivity.class);
        intent.putExtra("webtype", 43);
        intent.putExtra("params", taskNum);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. Views are looked up and the first request is sent in
        // initViews.
        setContentView(R.layout.activity_update_phone_input);
    }

    /**
     * 初始化Actionbar
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.userinfo_update);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    final void openVerifyCode() {
        // Passes the new number under update_phone with action_update_phone as the action flag.
        // The finish call right after closes this screen.
        Intent intent = new Intent(this, VerifyCodeActivity.class);

        intent.putExtra("action_flag", "action_update_phone");
        intent.putExtra("update_phone", phoneNumber);
        startActivityForResult(intent, 99);
        finish();
    }

    @Override
    public void initViews() {
        nextButton = (Button)findViewById(R.id.update_next);
        nextButton.setOnClickListener(this);
        // nextButton must be looked up before this call because disableNextButton dereferences it.
        // The button starts disabled.
        disableNextButton();

        phoneInput = (EditText)findViewById(R.id.et_input_phone);
        phoneInput.addTextChangedListener(phoneWatcher);

        oldPhone = PrefsUtils.getStringPref(this, getString(R.string.phone_no), null);
        oldPhoneView=(TextView)findViewById(R.id.tv_old_phone_no);
        oldPhoneView.setText(oldPhone);

        mainLayout=(LinearLayout)findViewById(R.id.main_layout);
        // INVISIBLE rather than GONE, so the layout keeps its space and nothing shifts when it is
        // shown.
        mainLayout.setVisibility(View.INVISIBLE);

        userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code), null);
        userTicket = PrefsUtils.getStringPref(this, getString(R.string.user_ticket), null);

        setupActionBar();

        // Runs last, after userCode and userTicket are loaded, because the request parameters are
        // built from them.
        queryAccountInfo();
    }

    @Override
    public void onLoadData() {

    }


    /**
     * 初始化按钮 不可以按
     */
    final void disableNextButton() {
        nextButton.setEnabled(false);
        nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_no_enable));
    }

    /**
     * 使能下一步按钮
     */
    final void enableNextButton() {
        nextButton.setEnabled(true);
        nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue_selector));
    }

    /**
     * 接口_账户信息变更_查看状态
     */
    public void queryAccountInfo() {
        DialogUtils.showProgress(this,"加载中");
        String params = ParamBuilder.getAccountChangeStatusParam(userCode, userTicket, "手机号变更");
        // The instance is keyed by this activity's class name, the same key the other two requests
        // use.
        VolleyNetwork queryVolley = VolleyNetwork.getInstance(getActivity(), getActivity().getClass().getName());
        CommonUtils.logMessage("接口_账户信息变更_查看状态：" + "req = " + params);
        queryVolley.setBaseUrl(Constants.apiUrl);
        queryVolley.setTimeoutMs(30000);
        queryVolley.sendRequest(params,new PhoneUpdateStatusListener(this),new PhoneUpdateStatusErrorListener(this));
    }

    /**
     * 接口_手机号变更任务创建验证
     */
    public void createPhoneChangeTask() {
        DialogUtils.showProgress(this,"加载中");
        // Uses phoneNumber as last set by onClick, so this must run after that assignment.
        String params = ParamBuilder.getRiskTaskVerifyParam(
                userCode, userTicket, phoneNumber, "手机号变更");
        VolleyNetwork createTaskVolley = VolleyNetwork.getInstance(getActivity(), getActivity().getClass().getName());
        CommonUtils.logMessage("接口_手机号变更任务创建验证：" + "req = " + params);
        createTaskVolley.setBaseUrl(Constants.apiUrl);
        createTaskVolley.setTimeoutMs(30000);
        createTaskVolley.sendRequest(params,new PhoneUpdateVerifyListener(this),new PhoneUpdateVerifyErrorListener(this));
    }


    /**
     * 获取手机验证码
     */
    public void requestVerifyCode() {
        DialogUtils.showProgress(this, "加载中");
        // Sends the new number with the same change type, the flag 否 and an empty final argument.
        String req = ParamBuilder.getSmsCodeWithVoiceParam(phoneNumber, "手机号变更", "否", "");
        VolleyNetwork reqVerifyCodeTask = VolleyNetwork.getInstance(getActivity(), getActivity().getClass().getName());
        CommonUtils.logMessage("获取手机验证码 ：" + "req = " + req);
        reqVerifyCodeTask.setBaseUrl(Constants.apiUrl);
        reqVerifyCodeTask.setTimeoutMs(30000);
        reqVerifyCodeTask.sendRequest(req,new PhoneCodeListener(this),new PhoneCodeErrorListener(this));
    }

    /**
     * 按钮点击事件处理
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update_next:
                // Read at click time, so later edits to the field do not affect a request that was
                // already sent.
                phoneNumber=phoneInput.getText().toString();
                createPhoneChangeTask();
                break;
        }
    }

    /**
     * Actionbar返回按钮处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        switch (item.getItemId()) {
            // The up arrow finishes the screen and reports the item as handled. Other items go to
            // the superclass.
            case android.R.id.home:
                finish();
                retval = true;
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the Umeng analytics agent can track time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}

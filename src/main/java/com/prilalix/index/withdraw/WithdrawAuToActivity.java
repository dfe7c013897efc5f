/*
 * Shows the automatic-withdrawal switch and sends changes to the server. The starting state comes
 * from the "isAutoWithdraw" extra, and loadUserData reads it before calling refreshViews.
 * requestAutoWithdraw sends a flag together with the user's code and ticket, and its response and
 * error go to listener objects built with this activity.
 */
package com.prilalix.index.withdraw;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ToggleButton;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

/**
 * 设置提款的类
 *
 */
public class WithdrawAuToActivity extends BaseActivity {

    private String userCode = "";
    private String userTicket = "";
    private ToggleButton autoWithdrawToggle;
    /**
     * "1" means checked. loadUserData replaces this with the intent extra, which is null when
     * absent.
     */
    private String autoWithdrawFlag = "0";

    /**
     * 请求提现服务端接口
     */
    void requestAutoWithdraw(String autoflag) {
        // Shows progress and sends with a 30 s timeout, like the requests on the withdrawal
        // screen.
        VolleyNetwork requestClient = VolleyNetwork.getInstance(
                WithdrawAuToActivity.this, getClass().getName());
        DialogUtils.showProgress(this, "加载中");
        // This builder takes the activity itself as its first argument, not the app version name.
        String requestParam = ParamBuilder.getAutoWithdrawSwitchParam(this,
                userCode, userTicket, autoflag);
        CommonUtils.logMessage("WithdrawBankCardInfoV2：req = " + requestParam);
        requestClient.setBaseUrl(Constants.apiUrl);
        requestClient.setTimeoutMs(30 * 1000);
        requestClient.sendRequest(requestParam, new AutoWithdrawInfoListener(
                this), new AutoWithdrawErrorListener(this));
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.tv_withdraw_setting);
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.ationbar_bg));

    }

    @Override
    public void initViews() {
        // Uses a click listener, so it reacts to user taps; the programmatic setChecked calls in
        // refreshViews do not call it.
        autoWithdrawToggle = (ToggleButton) findViewById(R.id.gusture_lock_toggleButton);
        autoWithdrawToggle
                .setOnClickListener(new AutoWithdrawToggleListener(this));

    }

    /**
     * 刷新togglebutton
     */
    @Override
    public void refreshViews() {
        CommonUtils.logMessage("isAutoWithdraw:" + autoWithdrawFlag);
        // Any value other than "1", including a null extra, leaves the switch unchecked.
        if ("1".equals(autoWithdrawFlag)) {
            autoWithdrawToggle.setChecked(true);
        } else {
            autoWithdrawToggle.setChecked(false);
        }

    }

    @Override
    public void loadUserData() {
        userCode = PrefsUtils.getStringPref(this, getString(R.string.user_code),
                null);
        userTicket = PrefsUtils.getStringPref(this,
                getString(R.string.user_ticket), null);
        // The extra set by WithdrawActivity is applied to the switch straight away.
        autoWithdrawFlag = getIntent().getStringExtra("isAutoWithdraw");
        refreshViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_auto);
        initActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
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

/*
 * Offers two support paths: a dial intent to a fixed hotline and an online chat through RongIM.
 * onCreate connects to RongIM when a "token" preference is already stored. Tapping online chat
 * rereads the token and customer service id, then opens the chat at once or, if there is no token,
 * calls requestServiceInfo. That request sends the user code and name to a separate support
 * endpoint, and CustomerServiceTerminalListener and CustomerServiceErrorListener handle the reply.
 * access$5500 and startOnlineChat are the entry points for completing the connect and opening the
 * chat.
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import io.rong.imkit.RongIM;

/**
 * 客服热线
 */
public class CustomerServiceActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout callLayout;
    private RelativeLayout onlineLayout;

    /**
     * An empty string means no token is stored; each check compares against "" rather than null.
     */
    String token = "";
    // 客服信息
    String customerServiceId = "YOUR_CUSTOMER_SERVICE_ID";

    private String userCode = "";
    private String userName = "";

    /**
     * The connection outcome goes to CustomerServiceConnectCallback.
     */
    private void connectRongIm(String token) throws Exception {
        RongIM.connect(token, new CustomerServiceConnectCallback(this));
    }

    /**
     * Static forwarder so other classes can start the RongIM connection with a new token.
     */
    static void access$5500(CustomerServiceActivity activity, String token) throws Exception {
        activity.connectRongIm(token);
    }

    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.setting_contact_customer_service);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    private void bindClickListeners() {
        callLayout.setOnClickListener(this);
        onlineLayout.setOnClickListener(this);
    }

    /**
     * Both values are reread on every tap, so a token saved after onCreate is picked up. The id
     * keeps its current value when the preference is missing.
     */
    private void openOnlineService() {
        token = PrefsUtils.getStringPref(getActivity(), "token", "");
        customerServiceId = PrefsUtils.getStringPref(getActivity(), "customerServiceId", customerServiceId);

        // With no token the server must supply one first, so this branch does not open the chat.
        if ("".equals(token)) {
            requestServiceInfo();
        } else {
            startOnlineChat();
        }
    }

    final void startOnlineChat() {
        // Opens RongIM's customer service conversation with the current id and a fixed title.
        RongIM.getInstance().startCustomerServiceChat(getActivity(), customerServiceId, "在线客服");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        setupActionBar();
        // Uses the layouts assigned in initView, so it must run after initView has set them.
        bindClickListeners();
        // Empty-string defaults mean the service request gets "" rather than null when nothing is
        // stored.
        userCode = PrefsUtils.getStringPref(getActivity(), getString(R.string.user_code), "");
        userName = PrefsUtils.getStringPref(getActivity(), getString(R.string.user_name), "");

        // connectRongIm declares Exception, so the connect is wrapped and a failure is only
        // printed, leaving the screen usable.
        try {
            token = PrefsUtils.getStringPref(getActivity(), "token", "");
            if (!"".equals(token)) {
                connectRongIm(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        callLayout = (RelativeLayout) findViewById(R.id.rl_setting_contact_customer_service);
        onlineLayout = (RelativeLayout) findViewById(R.id.rl_setting_customer_service_online);
        TextView phone = (TextView) findViewById(R.id.tv_tel);
        // The label is the localized title plus the hotline number, the same number the dial
        // intent uses.
        phone.setText(getResources().getString(R.string.setting_contact_customer_service) + " 4000000000");
    }

    @Override
    public void initData() {
    }

    /**
     * Shows progress, then sends the user code and name with a 30-second timeout. The base URL is
     * set here rather than taken from Constants.apiUrl, which the other screens use.
     */
    public void requestServiceInfo() {
        DialogUtils.showProgress(getActivity(), "加载中");

        String req = ParamBuilder.getDcsUserParam(CustomerServiceActivity.this, userCode, userName);

        VolleyNetwork network = VolleyNetwork.getInstance(
                CustomerServiceActivity.this,
                getClass().getName());
        network.setBaseUrl("https://support.example/api/ServerAPI.php");
        network.setTimeoutMs(30000);
        CommonUtils.logMessage("req:" + req);
        network.sendRequest(req,
                new CustomerServiceTerminalListener(CustomerServiceActivity.this),
                new CustomerServiceErrorListener(CustomerServiceActivity.this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting_contact_customer_service:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intentCall = new Intent(Intent.ACTION_DIAL);
                intentCall.setData(Uri.parse("tel:" + "4000000000"));
                startActivity(intentCall);
                break;
            case R.id.rl_setting_customer_service_online:
                openOnlineService();
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

}

/*
 * Collects the bank's full name for a card number and holder name passed in as extras, then asks
 * the server to create the settlement account. initView reads the extras, maps "bank_type" to an
 * account type label and prefills the bank name field. onNextClicked checks the typed name and
 * calls createBankAccount with the user ticket from preferences. BankcardCreateResponseListener
 * and BankcardNoInputErrorListener handle the reply. Back and up both go through
 * sendResultAndFinish, which returns RESULT_OK without extras.
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

// 手动输入银行卡信息界面
public class BankcardNoInputActivity extends BaseActivity implements View.OnClickListener {

    private TextView bankNoView;
    private TextView accountNameView;
    private EditText bankNameInput;

    private Button nextButton;

    /**
     * The card number comes from the starting intent and is sent to the server. The holder name is
     * only displayed.
     */
    private String inputBankNo;
    private String accountName;
    private String userTicket;
    /**
     * Holds a Chinese label rather than the raw extra and is set once in initView.
     */
    private String accountType;
    /**
     * Used only to prefill the field; the name actually sent is read from the field when next is
     * tapped.
     */
    private String bankName;

    /**
     * Shows a progress dialog, then passes ticket, number, bank name, type and title to the
     * builder in that order. The only caller here passes an empty title.
     */
    private void createBankAccount(String ticket, String no, String bankname, String type, String title) {
        DialogUtils.showProgress(BankcardNoInputActivity.this, "加载中");
        String req = ParamBuilder.getCreateSettleAccountParam(
                ticket, no, bankname, type, title);

        VolleyNetwork network = VolleyNetwork.getInstance(getActivity(), getActivity().getClass().getName());
        CommonUtils.logMessage("银行账号_创建_v2 ：req = " + req);
        network.setBaseUrl(Constants.apiUrl);
        // 30000 ms gives this request a 30-second timeout.
        network.setTimeoutMs(30000);
        network.sendRequest(req, new BankcardCreateResponseListener(BankcardNoInputActivity.this), new BankcardNoInputErrorListener(BankcardNoInputActivity.this));
    }

    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.add_withdraw_bank_account);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    private void onNextClicked() {
        String bankTitle = bankNameInput.getText().toString();
        // A one-character entry fails the length check and shows the prompt, while two characters
        // such as "AB" pass.
        if (TextUtils.isEmpty(bankTitle) || bankTitle.length() < 2) {
            showMessage("请填写开户行全称");
        }else {
            // Sends the typed title, not the bankName extra, together with an empty last argument.
            createBankAccount(userTicket, inputBankNo, bankTitle, accountType, "");
        }
    }

    /**
     * Returns RESULT_OK with an empty intent and closes the screen; shared by the back key and the
     * up arrow.
     */
    final void sendResultAndFinish() {
        CommonUtils.logMessage("send result intent");
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bankcard_input);
        setupActionBar();
    }

    @Override
    public void initView() {
        bankNameInput = (EditText) findViewById(R.id.et_input_bank_name);
        bankNoView = (TextView) findViewById(R.id.tv_bank_no);
        accountNameView = (TextView) findViewById(R.id.tv_acc_name);
        nextButton = (Button) findViewById(R.id.btn_ok_next);

        nextButton.setOnClickListener(this);

        Intent intent = getIntent();
        inputBankNo = intent.getStringExtra("input_bank_no");
        accountName = intent.getStringExtra("input_bank_acc_name");

        String type = intent.getStringExtra("bank_type");
        bankName = intent.getStringExtra("bank_name");

        // Only an exact "person" maps to the personal label. Null or any other value, such as
        // "company", gives the enterprise label.
        if ("person".equals(type)) {
            accountType = "个人";
        } else {
            accountType = "企业";
        }

        bankNoView.setText(inputBankNo);
        accountNameView.setText(accountName);
        bankNameInput.setText(bankName);

        // Null when no ticket is stored; it is passed to the request as it is.
        userTicket = PrefsUtils.getStringPref(BankcardNoInputActivity.this, getString(R.string.user_ticket), null);

    }

    @Override
    public void initData() {
    }

    @Override
    public void onBackPressed() {
        sendResultAndFinish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok_next:
                onNextClicked();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                sendResultAndFinish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Analytics session tracking, paired with the call in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }
}

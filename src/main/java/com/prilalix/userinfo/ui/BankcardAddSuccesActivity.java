/*
 * Confirms a newly added bank card by showing the bank name, account name and card number passed
 * in as extras. The button, the back key and the up arrow all end in sendResultAndFinish, which
 * returns RESULT_OK with an empty intent. The button text switches to a finish label when the
 * per-user "add_bank_from" preference equals "from_withdraw".
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

public class BankcardAddSuccesActivity extends BaseActivity implements View.OnClickListener {

    private TextView bankNameView;
    private TextView bankAccView;
    private TextView bankNoView;

    private Button manageButton;

    private String userCode;

    /**
     * Any other tag, including the empty default, keeps the layout's own button text.
     */
    private void updateActionButton(String tag) {
        if ("from_withdraw".equals(tag)) {
            manageButton.setText("完成");
        }
    }

    private void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.userinfo_add_bank_success);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    /**
     * The result intent carries no extras, so the caller learns only that the result was
     * RESULT_OK.
     */
    private void sendResultAndFinish() {
        CommonUtils.logMessage("send result intent");
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onManageClicked() {
        sendResultAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bankcard_success);
        setupActionBar();
    }

    @Override
    public void initView() {
        bankNameView = (TextView)findViewById(R.id.tv_succ_bank_name);
        bankAccView = (TextView)findViewById(R.id.tv_succ_bank_acc);
        bankNoView = (TextView)findViewById(R.id.tv_succ_bank_no);
        manageButton = (Button)findViewById(R.id.btn_manager_bankcard);

        manageButton.setOnClickListener(this);

        Intent intent = getIntent();
        String bankname = intent.getStringExtra("bank_name");
        String accname = intent.getStringExtra("bank_acc");
        String bankno = intent.getStringExtra("bank_no");

        bankNameView.setText(bankname);
        bankAccView.setText(accname);
        bankNoView.setText(bankno);

        userCode = PrefsUtils.getStringPref(BankcardAddSuccesActivity.this, getString(R.string.user_code), null);
        // The key is the user code followed by "add_bank_from", so each user has a separate entry.
        // A null userCode makes the key start with "null", because Java string concatenation turns
        // null into that text.
        String addSource = PrefsUtils.getStringPref(BankcardAddSuccesActivity.this, userCode + "add_bank_from", "");
        updateActionButton(addSource);

    }

    @Override
    public void initData() {
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK and finishes before the default back handling runs.
        sendResultAndFinish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_manager_bankcard:
                onManageClicked();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow returns the same OK result as the button and the back key.
                sendResultAndFinish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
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

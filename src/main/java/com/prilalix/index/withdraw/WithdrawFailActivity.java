/*
 * Shows a failed withdrawal's amount, account name, bank name and card number, taken from the
 * intent extras put by WithdrawActivity.goToFailPage. The return button and the up arrow both just
 * close the screen. Because goToFailPage does not finish the withdrawal screen, closing this one
 * returns to it with its state intact.
 */
package com.prilalix.index.withdraw;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;

/**
 * 提款失败结果页面
 */

public class WithdrawFailActivity extends BaseActivity implements View.OnClickListener {
    private Button returnButton;
    private TextView moneyView;
    private TextView accountNameView;
    private TextView bankNameView;
    private TextView cardNumberView;

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.xcs_index_tv_withdraw_result);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }
    @Override
    public void initViews() {
        // The extras are read once while the views are set up. Their keys must match the names
        // used in goToFailPage.
        Intent intent = getIntent();
        returnButton = (Button)findViewById(R.id.btn_retrun_index);
        returnButton.setOnClickListener(this);
        moneyView = (TextView)findViewById(R.id.tv_withdraw_money);
        accountNameView = (TextView)findViewById(R.id.tv_withdraw_account_name);
        bankNameView = (TextView)findViewById(R.id.tv_withdraw_bank_name);
        cardNumberView = (TextView)findViewById(R.id.tv_payment_card_number);
        // There is no arrival time or request time here, unlike the success page.
        moneyView.setText(intent.getStringExtra("withdraw_money_now"));
        accountNameView.setText(intent.getStringExtra("withdraw_account_name"));
        bankNameView.setText(intent.getStringExtra("withdraw_bank_name"));
        cardNumberView.setText(intent.getStringExtra("payment_card_number"));
    }

    /**
     * No user data is needed, so this is left empty.
     */
    @Override
    public void loadUserData() {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_retrun_index:
                // Returns to WithdrawActivity, which is still on the back stack.
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_result_fail);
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
                // This is the last case, so no break is needed.
                handled = super.onOptionsItemSelected(item);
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

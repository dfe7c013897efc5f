/*
 * Shows a successful withdrawal's amount, expected arrival time, account name, bank name, card
 * number and request time. All of these come from the intent extras set by
 * WithdrawActivity.goToResultPage. The return button and the up arrow both close the screen.
 * Because the withdrawal screen finished itself before starting this one, closing here goes back
 * to whatever screen was below it.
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
 * 提款结果页面
 */

public class WithdrawResultActivity extends BaseActivity implements View.OnClickListener {
    private Button returnButton;
    private TextView withdrawMoneyView;
    private TextView arrivalTimeView;
    private TextView accountNameView;
    private TextView bankNameView;
    private TextView cardNumberView;
    private TextView withdrawTimeView;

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
        // Each field is read from the intent by the same key that goToResultPage wrote.
        Intent intent = getIntent();
        returnButton = (Button)findViewById(R.id.btn_retrun_index);
        returnButton.setOnClickListener(this);
        withdrawMoneyView = (TextView)findViewById(R.id.tv_withdraw_money);
        arrivalTimeView = (TextView)findViewById(R.id.tv_withdraw_arrival_time);
        accountNameView = (TextView)findViewById(R.id.tv_withdraw_account_name);
        bankNameView = (TextView)findViewById(R.id.tv_withdraw_bank_name);
        cardNumberView = (TextView)findViewById(R.id.tv_payment_card_number);
        withdrawTimeView = (TextView)findViewById(R.id.tv_withdraw_time);
        withdrawMoneyView.setText(intent.getStringExtra("withdraw_money_now"));
        // The arrival time is wrapped in fixed text: a value X is shown as "预计X到账".
        arrivalTimeView.setText("预计" + intent.getStringExtra("withdraw_arrival_time") + "到账");
        accountNameView.setText(intent.getStringExtra("withdraw_account_name"));
        bankNameView.setText(intent.getStringExtra("withdraw_bank_name"));
        cardNumberView.setText(intent.getStringExtra("payment_card_number"));
        // The request time is shown as it was received, without reformatting.
        withdrawTimeView.setText(intent.getStringExtra("withdraw_time"));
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
                // Closes the result page. The withdrawal screen is not reopened, because it
                // already finished itself.
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_result);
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

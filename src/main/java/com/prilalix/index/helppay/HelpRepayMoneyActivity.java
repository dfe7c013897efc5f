/*
 * Takes a repayment amount for a chosen card, checks it, and submits a repayment order. initViews
 * reads the bank name and card number from the Intent and starts queryMerchantInfo. The apply
 * button calls submitOrder, which checks the typed amount against maxAmount before sending a
 * create-order request. showFee formats the fee and amount from a JSON response into a
 * confirmation dialog, and openBindResult forwards those values to RepayResultActivity. Several
 * fields have package access, so the listener objects built around this activity can reach them.
 */
package com.prilalix.index.helppay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.net.dacaishen.R;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

public class HelpRepayMoneyActivity extends BaseActivity implements View.OnClickListener {

    private Button applyButton;

    VolleyNetwork request;

    private TextView nameView;

    /**
     * This holds the Intent's bank name, and it is also compared with "result_from_help_repay" to
     * choose where back and up navigation go.
     */
    private String bankName;

    private String cardNo;

    /**
     * Set by showFee as a two-decimal string and then sent by openBindResult as "factorage".
     */
    private String fee;

    /**
     * Set by showFee from the "贷款金额" field and sent by openBindResult as "repayMoney".
     */
    private String repayMoney;

    TextView noticeView;

    TextView amountInput;

    String unsettledAmount;

    String feeRate;

    /**
     * The upper limit for a single order. submitOrder parses it with new BigDecimal, so at that
     * point it must hold decimal text: null throws NullPointerException and other text throws
     * NumberFormatException.
     */
    String maxAmount;

    String bankAccount;

    /**
     * The watcher gets this activity and is attached to amountInput in initViews.
     */
    private TextWatcher textWatcher = new MoneyTextWatcher(this);

    /**
     * 弹出提示
     */
    private void showConfirmDialog(String msg) {
        DialogUtils.showAlert(this, "提示", msg, "确定", "取消", new MoneyConfirmCallback(this), true);
    }

    /**
     * 提交还款订单
     */
    final void submitOrder(String remark) {
        // The progress dialog opens first, so each validation branch below that rejects the amount
        // must dismiss it.
        request = VolleyNetwork.getInstance(getContext(), this.getClass().getName());

        // 显示进度
        DialogUtils.showProgressWithCancel(getContext(), "加载中", true, false, new MoneyDialogCancelListener(this));

        String userCode = PrefsUtils.getStringPref(this, this.getString(R.string.user_code), "");
        String userTicket = PrefsUtils.getStringPref(this, this.getString(R.string.user_ticket), "");
        String orderSum = amountInput.getText().toString();

        // When merchant info is missing, a new query is sent and validation carries on at once
        // with the current field values, without waiting for the reply.
        if (TextUtils.isEmpty(unsettledAmount) || TextUtils.isEmpty(feeRate)) {
            queryMerchantInfo();
        }

        if (TextUtils.isEmpty(orderSum)) {
            showMessage("金额不能为空");
            DialogUtils.dismissProgress();
        } else if (!CommonUtils.isNumeric(orderSum) || "0".equals(orderSum) || Float.valueOf(orderSum).floatValue() == 0) {
            showMessage("申请金额无效");
            DialogUtils.dismissProgress();
        } else {
            // The comparison uses decimals and is strict, so an amount equal to maxAmount is
            // accepted. For example, 500 against 500 goes through.
            if (new BigDecimal(orderSum).compareTo(new BigDecimal(maxAmount)) > 0) {
                showMessage("金额不足");
                DialogUtils.dismissProgress();
            } else {
                // The remark comes from the caller, and onClick passes "取消".
                String reqJson = ParamBuilder.getCreateRepayOrderParam(userCode, userTicket, cardNo, orderSum, "交易抵押",
                        "备注", remark);
                // 请求参数含登录凭证和卡号，不写入日志
                CommonUtils.logMessage("netHRCreateOrder req");
                // 发送请求
                request.setBaseUrl(Constants.apiUrl);
                request.setTimeoutMs(30000);
                request.sendRequest(reqJson, new CreateOrderListener(this), new CreateOrderErrorListener(this));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When bankName equals the marker string, back goes to the bank list instead of the
        // previous screen.
        if ("result_from_help_repay".equals(bankName)) {
            openBankList();
        } else {
            super.onBackPressed();
        }
    }

    // 初始化顶部标题栏
    private void initActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        // 显示返回键

        actionBar.setTitle("信用卡还款");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
    }

    /**
     * Finishing after startActivity removes this screen, so backing out of the bank list does not
     * return here.
     */
    private void openBankList() {
        Intent intent = new Intent();
        intent.setClass(HelpRepayMoneyActivity.this, HelpRepayBankListActivity.class);
        startActivity(intent);
        finish();
    }

    // 商户信息查询
    private void queryMerchantInfo() {
        // 接口请求
        request = VolleyNetwork.getInstance(getContext(), this.getClass().getName());
        // 显示进度
        DialogUtils.showProgressWithCancel(getContext(), "加载中", true, false, new MoneyCancelListener(this));
        // 获取请求参数
        String userCode = PrefsUtils.getStringPref(this, this.getString(R.string.user_code), "");
        String userTicket = PrefsUtils.getStringPref(this, this.getString(R.string.user_ticket), "");
        String reqJson = ParamBuilder.getMerchantInfoParam(userCode, userTicket);
        // 请求参数含登录凭证，不写入日志
        CommonUtils.logMessage("netHRQueryMerchantInfo req");
        // 发送请求
        request.setBaseUrl(Constants.apiUrl);
        request.setTimeoutMs(30000);
        request.sendRequest(reqJson, new MerchantInfoListener(this), new MerchantInfoErrorListener(this));

    }

    /**
     * 绑卡结果展示
     */
    final void openBindResult() {
        // Finishing here means back from the result screen does not return to the amount form.
        Intent intent = new Intent();
        intent.putExtra("result_from", "result_from_bind_card");
        intent.putExtra("bank_account", bankAccount);
        intent.putExtra("repayMoney", repayMoney);
        intent.putExtra("factorage", fee);
        intent.putExtra("cardNo", CommonUtils.maskMiddleDigits(cardNo));
        intent.setClass(this, RepayResultActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 弹出手续费和还款金额确认框
     */
    protected void showFee(JSONArray jsonArray) throws JSONException {
        // Unlike the list parsing elsewhere, getJSONObject(0) and getString throw JSONException
        // when the array is empty or a key is missing.
        JSONObject jsObj = jsonArray.getJSONObject(0);
        fee = CommonUtils.formatTwoDecimals(jsObj.getString("手续费"));
        repayMoney = CommonUtils.formatTwoDecimals(jsObj.getString("贷款金额"));

        // For example, with fee "2.00" and amount "500.00" the message reads "手续费： ￥2.00", a blank
        // line, "还款金额： ￥500.00", a blank line, then the arrival-time line.
        showConfirmDialog("手续费： ￥" + fee + "\n\n" + "还款金额： ￥" + repayMoney + "\n\n" + "预计到账时间： 5分钟内");
    }

    @Override
    public void initViews() {
        applyButton = (Button) findViewById(R.id.btn_apply_next);
        nameView = (TextView) findViewById(R.id.tv_name);
        noticeView = (TextView) findViewById(R.id.tv_agreement_notice1);
        amountInput = (EditText) findViewById(R.id.et_credit_sum_input);

        amountInput.addTextChangedListener(textWatcher);
        applyButton.setOnClickListener(this);

        // Both extras are read before queryMerchantInfo, so cardNo is already set when submitOrder
        // uses it later.
        bankName = getIntent().getStringExtra("help_repay_bank_name");
        cardNo = getIntent().getStringExtra("help_repay_bank_no");
        nameView.setText(bankName);
        queryMerchantInfo();
    }

    @Override
    public void onReady() {

    }

    // 点击事件
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.btn_apply_next:
            // 点击下一步，提交还款订单
            submitOrder("取消");
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_repay_money);
        initActionBar();
    }

    // 处理顶部返回键的点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The up button follows the same rule as onBackPressed.
            if ("result_from_help_repay".equals(bankName)) {
                openBankList();
            } else {
                finish();
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}

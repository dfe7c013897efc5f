/*
 * Runs the withdrawal screen. On every resume it reads the remembered card key from preferences
 * and then requests the user's bank cards. The request's response and error go to listener objects
 * built with this activity, and parseBankCards and refreshBankSpinner turn the card data into
 * spinner labels and a selected position. A tap on submit checks the typed amount against the
 * balance, the per-withdrawal cap and the maximum. A valid amount either opens a confirm dialog
 * for a non-real-time card or goes straight to requestWithdraw. The card key, amount, network type
 * and location are kept in fields so that a verification code returned under request code 101 can
 * resend the same request.
 */
package com.prilalix.index.withdraw;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.common.webview.QDWebViewActivity;
import com.prilalix.common.webview.nanjing.NanJingWebViewActivity;
import com.prilalix.userinfo.ui.AddBankCardActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提款界面主页
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Package-private, like several fields below, so other classes in this package can read and
     * set it. It is loaded from preferences in loadUserData and also prefixes the "bank_key"
     * preference name.
     */
    String userCode = "";
    private String userTicket = "";
    private TextView withdrawMoneyView;
    private TextView noticeView;
    private EditText amountInput;
    private Button withdrawButton;

    Spinner bankSpinner;
    /**
     * Spinner labels: one per card index plus a last slot for the add-card entry. parseBankCards
     * rebuilds it on every load.
     */
    private String[] bankItems = null;
    private LinearLayout spinnerLayout;
    private ArrayAdapter<String> bankAdapter;
    /**
     * Set to "1" when any parsed card reports "1" from getAutoWithdraw, otherwise "0". It is
     * passed to WithdrawAuToActivity as the "isAutoWithdraw" extra.
     */
    private String autoWithdrawFlag = "0";

    private VolleyNetwork requestClient;

    /**
     * These six values become extras for WithdrawResultActivity. WithdrawFailActivity gets all of
     * them except the arrival time and the request time.
     */
    String withdrawAmountNow;//提现金额
    String arrivalTime;//到账时间
    String accountName;//开户行姓名
    String bankName;//银行名称
    String paymentCardNumber;//卡号
    String withdrawTime;//提款申请时间

    /**
     * A null list hides the whole spinner layout in refreshBankSpinner. An empty list hides the
     * spinner and the submit button.
     */
    ArrayList<BankCardItem> bankCards;
    /**
     * When this is null at submit time, the cards are reloaded instead of a withdrawal being sent.
     */
    BankCardItem selectedBankCard;
    /**
     * Spinner position picked in parseBankCards. It keeps its previous value when no card matches
     * the saved key or carries the default flag.
     */
    int selectedIndex = 0;

    /**
     * Read from preferences in onResume. When it is non-empty, it decides the selected card
     * instead of the default flag.
     */
    private String savedBankKey;
    /**
     * This field and the three below are filled by submitWithdraw and reused by onActivityResult,
     * so a code-verified retry sends the same card and amount.
     */
    private String cardKey;
    private String amount;
    /**
     * Despite its name, it holds the network type from CommonUtils.getNetworkType.
     */
    private String deviceId;
    /**
     * Holds the location JSON, which is passed to requestWithdraw as its cityCode argument.
     */
    private String deviceInfo;

    /**
     * These three limits are kept as strings and parsed with Float.valueOf in submitWithdraw. All
     * three must be non-empty for any of them to be used.
     */
    String availableBalance;//可提取金额
    String maxWithdrawAmount;//最多可提金额
    String singleLimit;// 单次提现额度上限

    String cardNumberHint;
    String cardHolderHint;
    String bankNameHint;
    /**
     * Passed to AddBankCardActivity as "withdraw_account_type".
     */
    String accountType;
    //监听金额输入框
    private TextWatcher amountWatcher = new AmountTextWatcher(this);
    /**
     * Attached in refreshBankSpinner only after setSelection has placed the spinner on
     * selectedIndex.
     */
    private AdapterView.OnItemSelectedListener bankSelectListener = new BankSpinnerSelectListener(this);

    /**
     * 获取JSONObject的string值,当key不存在时返回默认值,解析异常时返回null
     *
     * @param json         JSONObject
     * @param key          key
     * @param defaultValue defaultValue
     * @return string
     */
    String optJsonString(JSONObject json, String key, String defaultValue) {
        // Three outcomes. If the key is present, its value as returned by getString is used. If
        // the key is absent, defaultValue is returned unchanged. If getString throws
        // JSONException, null is returned even when a default was supplied.
        try {
            if (json.has(key)) {
                defaultValue = json.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            defaultValue = null;
        }
        return defaultValue;
    }

    /**
     * 解析银行卡信息
     */
    ArrayList<BankCardItem> parseBankCards(JSONArray data) {
        // Sized one longer than the card array. For example, 2 cards give 3 entries: index 0 and 1
        // for the cards and index 2 for the add-card label. A card whose JSON throws leaves its
        // slot null and is not added to the returned list.
        bankItems = new String[data.length() + 1];
        //存放用户的银行卡
        ArrayList<BankCardItem> cards = new ArrayList<BankCardItem>();
        BankCardItem bankCardItem;
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject jsonObject = data.getJSONObject(i);
                // Every field defaults to null when its key is absent, except the last one
                // ("卡标识"), which defaults to "0".
                bankCardItem = new BankCardItem(
                        optJsonString(jsonObject, "商户编号", null),
                        optJsonString(jsonObject, "银行卡主键", null),
                        optJsonString(jsonObject, "银行名", null),
                        optJsonString(jsonObject, "银行卡卡号", null),
                        optJsonString(jsonObject, "删除标识", null),
                        optJsonString(jsonObject, "打款速度", null),
                        optJsonString(jsonObject, "银行类型", null),
                        optJsonString(jsonObject, "提现账户类型", null),
                        optJsonString(jsonObject, "默认标识", null),
                        optJsonString(jsonObject, "计划到账时间", null),
                        optJsonString(jsonObject, "卡类型", null),
                        optJsonString(jsonObject, "卡标识", "0"));


                // Without a saved key, the last card whose default flag is "true" wins. With a
                // saved key, the card whose "银行卡主键" equals it wins. In both cases selectedIndex
                // takes the JSON array index i.
                if (TextUtils.isEmpty(savedBankKey)) {
                    //判断是否有默认的银行卡,默认标识为true
                    if (bankCardItem.getDefaultFlag().equals("true")) {
                        selectedIndex = i;
                    }
                } else {
                    if (savedBankKey.equals(optJsonString(jsonObject, "银行卡主键", null))) {
                        selectedIndex = i;
                    }
                }

                // Label layout: arrival type, bank name, card number in parentheses, then the
                // card-type label, for example "【非实时】" + name + "(" + number + ")" + label.
                bankItems[i] = bankCardItem.getArrivalType() + bankCardItem.getBankName() + "(" + bankCardItem.getBankCardNo() + ")" + bankCardItem.getCardTypeLabel();
                cards.add(bankCardItem);
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtils.logMessage("JSON解析异常！");
            }
        }
        // Clears the remembered key right after it is used. A later load therefore falls back to
        // the default flag unless something stores a key again.
        PrefsUtils.putStringPref(WithdrawActivity.this, userCode + "bank_key", "");
        // The length is data.length() + 1, so this condition holds even for zero cards. That case
        // yields a one-entry array holding only the add-card label.
        if (bankItems.length >= 1) {
            bankItems[data.length()] = "  添加银行卡";
        }

        // 任一银行卡标识为"1"时,自动提现标识记为"1"
        for (BankCardItem bank : cards) {
            if ("1".equals(bank.getAutoWithdraw())) {
                autoWithdrawFlag = "1";
                break;
            } else {
                autoWithdrawFlag = "0";
            }
        }
        return cards;
    }

    /**
     * 请求提现服务端接口
     */
    final void requestWithdraw(String bankCardKey, String amount, String deviceId, String cityCode, String verifyCode) {
        DialogUtils.showProgress(this, "加载中");
        // verifyCode is null on the first attempt from submitWithdraw. It is the code from
        // VerifyCodeActivity when this is called from onActivityResult.
        String requestParam = ParamBuilder.getWithdrawParam(
                CommonUtils.getAppVersionName((Context) getActivity()), userCode, userTicket,
                bankCardKey, amount, deviceId, cityCode, verifyCode);
        // The client is obtained per activity class name, and its base URL and timeout are set
        // before each send.
        VolleyNetwork client = VolleyNetwork.getInstance(getActivity(), getActivity()
                .getClass().getName());
        CommonUtils.logMessage("WithdrawBankCardInfoV2：req = " + requestParam);
        client.setBaseUrl(Constants.apiUrl);
        client.setTimeoutMs(30 * 1000);
        // The success and error listeners receive this activity, which gives them access to its
        // package-private state and its final navigation methods.
        client.sendRequest(requestParam, new DoWithdrawListener(this),
                new DoWithdrawErrorListener(this));
    }

    private void showRealtimeConfirm(String arrivalTime, String bankCardKey, String amount, String deviceId, String cityCode) {
        // The dialog text includes the card's planned arrival time. The callback receives the same
        // card key, amount, network type and location that a direct request would use.
        DialogUtils.showAlert(this, "提示", "该提现银行卡不支持实时到账,预计到账时间：" + arrivalTime + ",是否继续?", "确定",
                "取消", new WithdrawConfirmDialogCallback(this, bankCardKey, amount, deviceId, cityCode), true);
    }

    /**
     * 跳转到任务详情网页并关闭当前页面
     */
    final void openTaskDetail(String url) {
        // Opens the web page with webtype 43 and the given URL as "params", then closes this
        // screen.
        CommonUtils.logMessage("*****toTaskDetail");
        Intent i = new Intent(getActivity(), QDWebViewActivity.class);
        i.putExtra("webtype", 43);
        i.putExtra("params", url);
        startActivity(i);
        finish();
    }

    /**
     * 提款
     */
    private void submitWithdraw(String input) {
        // 从输入框获取用户输入的金额
        float money = 0.0f;
        // Empty input counts as 0 and is rejected by the first check.
        if (!TextUtils.isEmpty(input)) {
            money = Float.valueOf(input);
        }
        float ableWithdrawNow = 0.0f;
        float ableWithdrawMost = 0.0f;
        float singleDay = 0.0f;
        // If any limit string is empty, all three limits stay 0. For example, an input of 50 then
        // passes the minimum check but fails the balance check.
        if (!TextUtils.isEmpty(availableBalance)
                && !TextUtils.isEmpty(maxWithdrawAmount)
                && !TextUtils.isEmpty(singleLimit)) {
            ableWithdrawNow = Float.valueOf(availableBalance);
            ableWithdrawMost = Float.valueOf(maxWithdrawAmount);
            singleDay = Float.valueOf(singleLimit);
        }
        CommonUtils.logMessage("input");

        // Checks run in order: positive, at least 10, within balance, within single cap, within
        // maximum. For example, with a balance of 500, a cap of 200, a maximum of 300 and an input
        // of 250, the amount passes the balance check and stops at the cap with "单次额度不能超过200.0".
        if (money <= 0) {
            showToast("请您输入提现金额");
            return;
        } else if (money < 10) {
            showToast("您输入的提现金额不能低于10元");
            return;
        } else if (money > ableWithdrawNow) {
            showToast("提现金额已经超出账户剩余的可提现余额");
            return;
        } else if (money > singleDay) {
            showToast("单次额度不能超过" + singleDay);
            return;
        } else if (money > ableWithdrawMost) {
            showToast("提现金额已经超出账户剩余的可提现额度");
            return;
        } else if (money <= ableWithdrawMost && money <= ableWithdrawNow) {
            if (selectedBankCard == null) {
                loadBankCards();
            } else {
                cardKey = selectedBankCard.getBankCardKey();
                // The amount is sent as a float string, so an input of "100" becomes "100.0".
                amount = String.valueOf(money);
                deviceId = CommonUtils.getNetworkType(this);
                deviceInfo = CommonUtils.getLocationJson(this);
                //判断银行卡类型，非实时到账时先给出提示
                if ("【非实时】".equals(selectedBankCard.getArrivalType())) {
                    showRealtimeConfirm(selectedBankCard.getArrivalTime(), cardKey, amount, deviceId, deviceInfo);
                } else {
                    requestWithdraw(cardKey, amount, deviceId, deviceInfo, null);
                }
            }
        } else {
            showToast("金额输入有误");
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.xcs_index_tv_title);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
        // A progress dialog is opened during onCreate, before any request has been sent.
        DialogUtils.showProgress(this, "加载中");
    }

    /**
     * 去除底部的menu
     */
    private void disablePermanentMenuKey() {
        try {
            android.view.ViewConfiguration config = android.view.ViewConfiguration.get(this);
            // Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so
            // devices with a hardware menu key still show the overflow menu in the action bar. Any
            // exception is caught and only printed.
            java.lang.reflect.Field menuKeyField = android.view.ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (null != menuKeyField) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBankCards() {
        // Kept in the requestClient field, unlike requestWithdraw, which uses a local client.
        requestClient = VolleyNetwork.getInstance(WithdrawActivity.this, getClass().getName());
        DialogUtils.showProgress(this, "加载中");
        String requestParam = ParamBuilder.getWithdrawBankCardParam(CommonUtils.getAppVersionName((Context) getActivity()), userCode, userTicket);

        CommonUtils.logMessage("WithdrawBankCardInfoV2：req = " + requestParam);
        requestClient.setBaseUrl(Constants.apiUrl);
        requestClient.setTimeoutMs(30 * 1000);
        requestClient.sendRequest(requestParam, new WithdrawBankCardInfoListener(this), new WithdrawInfoErrorListener(this));
    }

    /**
     * 显示银行选择列表
     */
    final void refreshBankSpinner() {
        // Three states: cards present show the spinner layout; an empty list makes the spinner and
        // submit button invisible, keeping their space; null removes the whole layout with GONE.
        if (bankCards != null) {
            if (bankCards.size() > 0) {
                spinnerLayout.setVisibility(View.VISIBLE);
                // A new adapter is built from bankItems on every refresh, so the add-card label
                // always sits last.
                bankAdapter = new ArrayAdapter<String>(this, R.layout.withdraw_spinner_item, bankItems);
                bankSpinner.setAdapter(bankAdapter);
                bankSpinner.setSelection(selectedIndex);
                bankSpinner.setOnItemSelectedListener(bankSelectListener);
            } else if (bankCards.size() == 0) {
                bankSpinner.setVisibility(View.INVISIBLE);
                withdrawButton.setVisibility(View.INVISIBLE);
            }
        } else {
            spinnerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 打开内置网页并关闭当前页面
     */
    final void openRuleWebPage() {
        // Opens the web page with webtype 18 and closes this screen.
        Intent intent = new Intent(getActivity(), QDWebViewActivity.class);
        intent.putExtra("webtype", 18);
        startActivity(intent);
        finish();
    }

    /**
     * 打开南京网页页面
     */
    private void openNanJingWebPage() {
        // Unlike the other web page methods, this one does not finish the current screen.
        Intent intent = new Intent(getActivity(), NanJingWebViewActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到提款结果页面
     */
    final void goToResultPage() {
        // Finishes this screen after starting the result page, so going back from the result page
        // does not return here.
        Intent intent = new Intent();
        intent.putExtra("withdraw_money_now", withdrawAmountNow);
        intent.putExtra("withdraw_arrival_time", arrivalTime);
        intent.putExtra("withdraw_account_name", accountName);
        intent.putExtra("withdraw_bank_name", bankName);
        intent.putExtra("payment_card_number", paymentCardNumber);
        intent.putExtra("withdraw_time", withdrawTime);
        intent.setClass(this, WithdrawResultActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Does not finish, so the return button on the fail page comes back to this screen.
     */
    final void goToFailPage() {
        Intent intent = new Intent();
        intent.putExtra("withdraw_money_now", withdrawAmountNow);
        intent.putExtra("withdraw_account_name", accountName);
        intent.putExtra("withdraw_bank_name", bankName);
        intent.putExtra("payment_card_number", paymentCardNumber);
        intent.setClass(this, WithdrawFailActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到获取验证码页面
     */
    final void goToVerifyCode() {
        Intent intent = new Intent();
        intent.setClass(this, VerifyCodeActivity.class);
        intent.putExtra("action_flag", "action_withdraw");
        // Request code 101 is the one onActivityResult matches to resend the withdrawal with a
        // code.
        startActivityForResult(intent, 101);
    }

    final void goToAddBankCard() {
        Intent intent = new Intent(this, AddBankCardActivity.class);
        intent.putExtra("withdraw_account_type", accountType);
        startActivity(intent);
    }

    /**
     *  设置提交按钮可用
     */
    final void enableWithdrawButton(){
        // The button state and its background change together. A disabled button shows the
        // grey-style drawable.
        withdrawButton.setEnabled(true);
        withdrawButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue_selector));
    }
    /**
     *  设置提交按钮不可用
     */
    final void disableWithdrawButton(){
        withdrawButton.setEnabled(false);
        withdrawButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_no_enable));
    }
    /**
     * 显示提交拍照认证对话框
     */
    protected void showPhotoVerifyDialog(String detailType, String detailId,
                                         String message) {
        // The message argument is not shown. The dialog text is fixed, and the callback receives
        // the detail type and id.
        CommonUtils.logMessage("showType:" + detailType);
        DialogUtils.showAlert(this, "提取货款限制", "请到任务中心进行拍照认证", "确定", "取消",
                new WithdrawDetailDialogCallback(this, detailType, detailId),
                false);
    }

    /**
     * 显示错误消息对话框
     */
    public void showMessage(String text) {
        // Passing null for the second button gives a single-button alert.
        DialogUtils.showAlert(this, "提示", text, "确定", null,
                new WithdrawFinishDialogCallback(this), true);

    }

    @Override
    public void initViews() {
        withdrawMoneyView = (TextView) findViewById(R.id.withdraw_money);
        noticeView = (TextView) findViewById(R.id.tv_qsq_notice);
        amountInput = (EditText) findViewById(R.id.et_input_withdraw);
        withdrawButton = (Button) findViewById(R.id.withdraw_money_at_once);
        withdrawButton.setOnClickListener(this);
        bankSpinner = (Spinner) findViewById(R.id.select_bank_spinner);
        spinnerLayout = (LinearLayout) findViewById(R.id.ll_spinner_and_button);
        // The amount watcher is built with this activity. The button starts disabled just below.
        amountInput.addTextChangedListener(amountWatcher);
        disableWithdrawButton();
        noticeView.setOnClickListener(this);
    }

    @Override
    public void refreshViews() {
        withdrawMoneyView.setText(availableBalance);
        // For example, a maximum of "300" gives the hint "本次最多可提取300元".
        amountInput.setHint("本次最多可提取" + maxWithdrawAmount + "元");
        amountInput.setHintTextColor(getResources().getColor(R.color.grey_light));
        withdrawButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadUserData() {
        // Both values are null when the preference is missing.
        userCode = PrefsUtils.getStringPref(this,
                getString(R.string.user_code), null);

        userTicket = PrefsUtils.getStringPref(this,
                getString(R.string.user_ticket), null);

    }

    /**
     * 显示添加银行卡对话框
     */
    protected void showAddCardDialog() {
        DialogUtils.showAlert(this, "提示", "您还没有添加提现银行账户,是否立即添加?", "确定", "取消", new WithdrawDialogCallback(this), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resends only when the verification page returns RESULT_OK with a non-empty code. It
        // reuses the card, amount, network type and location stored by submitWithdraw.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            String verifyCode = data.getStringExtra("verify_code");
            if (!TextUtils.isEmpty(verifyCode)) {
                requestWithdraw(cardKey, amount, deviceId, deviceInfo,
                        verifyCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.withdraw_money_at_once:
                submitWithdraw(amountInput.getText().toString());
                break;
            case R.id.tv_qsq_notice:
                openNanJingWebPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initActionBar();
        disablePermanentMenuKey();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.withdraw_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            // Passes the flag from the most recent card parse.
            case R.id.withdraw_setting:
                Intent intent = new Intent(getActivity(), WithdrawAuToActivity.class);
                intent.putExtra("isAutoWithdraw", autoWithdrawFlag);
                startActivity(intent);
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
        // The saved key must be read before loadBankCards so that parseBankCards can select the
        // matching card. Cards are reloaded on every resume, for example after returning from
        // AddBankCardActivity.
        savedBankKey = PrefsUtils.getStringPref(WithdrawActivity.this, userCode + "bank_key", "");
        loadBankCards();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}

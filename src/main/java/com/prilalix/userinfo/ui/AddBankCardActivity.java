/*
 * Lets the user register a bank account for withdrawals, either a personal or a company account.
 * Setup reads the user's profile from preferences and applies an account-type rule from the
 * launching intent, which may lock the screen to one tab or hide the next button. Pressing next
 * validates the card number (and, for companies, the bank name) and shows a confirmation dialog
 * whose callback object receives this activity. Network requests likewise hand this activity to
 * listener objects, and the package-visible methods expose the later steps to them: verify code,
 * real-time check, account creation and follow-up screens. A result code 100 with RESULT_OK from
 * the follow-up screens finishes this one with RESULT_OK.
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;
import com.prilalix.index.withdraw.VerifyCodeActivity;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Marker compared with the stored per-user add-from value in saveBankKey; only this value
     * causes the bank key to be saved.
     */
    private static final String FROM_WITHDRAW = "from_withdraw";

    private LinearLayout personalAreaLayout;
    private TextView personalTabText;
    private TextView companyTabText;
    private TextView accountNameText;
    private LinearLayout companyAreaLayout;
    private LinearLayout companyLayout;
    private TextView companyIndicator;
    private TextView personalIndicator;
    private LinearLayout tabLayout;
    private TextView noticeText;
    private LinearLayout personalLayout;
    private Button nextButton;
    private ImageView personalTabIcon;
    private ImageView companyTabIcon;

    private EditText personalBankEdit;
    private EditText companyNameEdit;
    private EditText companyCardEdit;
    /**
     * Each card and name field gets its own watcher object holding this activity; the two card
     * fields also receive a CardNumberFormatWatcher in initViews.
     */
    private TextWatcher personalBankWatcher = new FieldEmptyWatcher(this);

    private TextWatcher companyNameWatcher = new AddBankCardPrimaryWatcher(this);

    private TextWatcher companyCardWatcher = new AddBankCardSecondaryWatcher(this);

    /**
     * Profile values loaded from preferences in initViews can be null when the preference is
     * missing. The name values are concatenated into notices and dialogs, so a missing one appears
     * as the text null.
     */
    String userTicket;
    String cardType;
    String bankName;
    private String cardNumber;
    String userName;
    private String realName;
    String legalPerson;
    private String merchantName;
    private String phoneNo;
    private String userCode;
    /**
     * Either person or company. It is set to person by initActionBar and then by each tab switch,
     * and submitForm reads it to pick which fields to validate; any other value makes submitForm
     * do nothing.
     */
    String bankType;

    /**
     * Validity flags combined by refreshButtonFromFlags; both start false and nothing inside this
     * class changes them.
     */
    boolean cardNoValid = false;
    boolean bankNameValid = false;

    /**
     * Adds a second listener to a card field, after the empty-check watcher attached in initViews.
     */
    private void addInputWatcher(EditText et) {
        et.addTextChangedListener(new CardNumberFormatWatcher(this, et));
    }

    /**
     * Company path, step one: rejects a null, empty or under-8-character card number before the
     * bank name is checked. Example: 1234567 (7 characters) shows the error, while 12345678 moves
     * on.
     */
    private void checkCardAndBank(String bankNo, String bankName) {
        if (TextUtils.isEmpty(bankNo) || bankNo.length() < 8) {
            showMessage("您输入的银行卡卡号不正确，请重新输入");
        } else {
            checkBankName(bankNo, bankName);
        }
    }

    /**
     * The rule from the intent is applied only when the stored company flag is 1, which is also
     * its default when missing. Any other flag forces the personal-only layout regardless of the
     * rule.
     */
    private void applyAccountTypeRule(String rule) {
        String company_flag =
                PrefsUtils.getStringPref(AddBankCardActivity.this, this.getString(R.string.user_code)
                        + "company_flag", "1");
        // Re-reads the same legal-person preference as the field, shadowing the field inside this
        // method.
        String legalPerson =
                PrefsUtils.getStringPref(AddBankCardActivity.this, this.getString(R.string.user_code)
                        + "legal_person", null);
        if (company_flag.equals("1")) {
            if ("不可更改".equals(rule)) {
                // The cannot-change rule only hides the next button; INVISIBLE keeps its space, so
                // the rest of the layout does not shift.
                nextButton.setVisibility(View.INVISIBLE);
            } else if ("仅法人账户".equals(rule)) {
                // Legal-person-only rule: hides the tab bar and both indicators, shows the
                // personal form and fixes bankType to person.
                tabLayout.setVisibility(View.GONE);
                bankType = "person";
                personalLayout.setVisibility(View.VISIBLE);
                companyLayout.setVisibility(View.GONE);
                companyIndicator.setVisibility(View.GONE);
                personalIndicator.setVisibility(View.GONE);
                noticeText.setText("1、仅支持个人银行账户");
                accountNameText.setText("2、开户名须为\"" + legalPerson + "\"");
            } else if ("仅公司账户".equals(rule)) {
                // Company-only rule: the same lock-down, but on the company form; the required
                // account name shown is realName, not legalPerson.
                tabLayout.setVisibility(View.GONE);
                companyIndicator.setVisibility(View.GONE);
                personalIndicator.setVisibility(View.GONE);
                companyLayout.setVisibility(View.VISIBLE);
                personalLayout.setVisibility(View.GONE);
                bankType = "company";
                noticeText.setText("1、仅支持公司银行账户");
                accountNameText.setText("2、开户名须为\"" + realName + "\"");
            } else if ("法人账户和公司账户均可".equals(rule) || "默认".equals(rule)) {
                // The both-allowed and default rules just reselect the personal tab. A null or
                // unrecognised rule matches no branch, so the tabs stay as initViews left them,
                // with the personal tab selected.
                showPersonalTab();
            }
        } else {
            // Users whose company flag is not 1 always get the personal-only layout, the same as
            // the legal-person-only rule.
            tabLayout.setVisibility(View.GONE);
            bankType = "person";
            personalLayout.setVisibility(View.VISIBLE);
            companyLayout.setVisibility(View.GONE);
            companyIndicator.setVisibility(View.GONE);
            personalIndicator.setVisibility(View.GONE);
            noticeText.setText("1、仅支持个人银行账户");
            accountNameText.setText("2、开户名须为\"" + legalPerson + "\"");
        }

    }

    private void checkBankName(String bankNo, String bankName) {
        // Company path, step two: a bank name under 2 characters counts as missing. Example: one
        // character is rejected, while two pass on to the dialog.
        if (TextUtils.isEmpty(bankName) || bankName.length() < 2) {
            showMessage("请填写开户行全称");
        } else {
            showConfirmDialog(bankNo, bankName);
        }
    }

    private void checkCardNumber(String bankNo) {
        // Personal path: the same 8-character minimum as the company card, counted after spaces
        // are stripped.
        if (TextUtils.isEmpty(bankNo) || bankNo.length() < 8) {
            showMessage("您输入的银行卡卡号不正确，请重新输入");
        } else {
            showCardConfirm();
        }
    }

    private void showConfirmDialog(final String bankNo, String bankName) {
        // Shows the stripped company card number, the typed bank name and userName as the account
        // holder; the callback receives the already stripped number passed in as bankNo.
        DialogUtils.showAlert(this, "提示", "卡号："
                + trimCardNo(companyCardEdit.getText().toString()) + "\n" + "开户行名称：" + bankName
                + "\n" + "户名：" + userName, "确定", "取消",
                new CompanyCardConfirmCallback(this, bankNo), true);
    }

    final void saveBankKey(String bankAccKey) {
        // The key is built from the stored user code value, not from the user_code resource string
        // used as a key prefix elsewhere in this class.
        String bankAddFromType =
                PrefsUtils.getStringPref(AddBankCardActivity.this, userCode + "add_bank_from", "");
        // Only a withdrawal-origin flow stores the bank key; other origins leave preferences
        // unchanged. A missing origin defaults to empty and so never matches.
        if (FROM_WITHDRAW.equals(bankAddFromType)) {
            PrefsUtils.putStringPref(AddBankCardActivity.this, userCode + "bank_key", bankAccKey);
        }
    }

    final void showRealTimeWarning(String cardType, String bankAccNo) {
        // The card type text is placed on its own line in the warning; confirming is handled by
        // the callback, which receives the account number.
        DialogUtils.showAlert(AddBankCardActivity.this, "提示", "此银行账户可能不支持实时到账\n"
                + cardType + "\n确定要添加?", "确定", "取消",
                new BankCardDialogCallback(AddBankCardActivity.this, bankAccNo), true);
    }

    /**
     * 去掉字符串中的空格
     */
    private String trimCardNo(String cardNoStr) {
        // Null or empty input yields null rather than an empty string, so callers must test for
        // empty before checking length, as checkCardNumber and checkCardAndBank do.
        if (TextUtils.isEmpty(cardNoStr)) {
            return null;
        } else {
            // Removes every space, not just those at the ends. Example: ' 6222 0211 ' becomes
            // '62220211', which is 8 characters and passes the length check.
            return cardNoStr.trim().replace(" ", "");
        }
    }

    /**
     * Both follow-up screens use request code 100, so RESULT_OK from either one finishes this
     * activity through onActivityResult.
     */
    final void goToBankcardInput(String cardNo, String accName) {
        Intent intent = new Intent();
        intent.setClass(this, BankcardNoInputActivity.class);
        intent.putExtra("input_bank_no", cardNo);
        intent.putExtra("input_bank_acc_name", accName);
        intent.putExtra("bank_type", bankType);
        intent.putExtra("bank_name", bankName);
        startActivityForResult(intent, 100);
    }

    final void goToAddSuccess(String bankNoStr, String bank_num) {
        Intent intent = new Intent();
        intent.setClass(this, BankcardAddSuccesActivity.class);
        // The account holder on the success screen mirrors showCardConfirm: legalPerson for person
        // accounts, userName otherwise.
        intent.putExtra("bank_acc", "person".equals(bankType) ? legalPerson : this.userName);
        intent.putExtra("bank_name", bankNoStr);
        intent.putExtra("bank_no", bank_num);
        startActivityForResult(intent, 100);
    }

    /**
     * Shows a progress dialog, then asks the server whether this card supports real-time arrival.
     * The response listener receives both the card number and the verify code.
     */
    final void submitRealTimeCheck(String cardNo, String verifyCode) {
        DialogUtils.showProgress(AddBankCardActivity.this,
                this.getResources().getString(R.string.data_processing));
        String cardRealTimeReq = ParamBuilder.getSettleAccountRealtimeParam(cardNo, userTicket);
        VolleyNetwork network =
                VolleyNetwork.getInstance(getContext(), getContext().getClass().getName());
        CommonUtils.logMessage("是否实时到账 ：req");
        network.setBaseUrl(Constants.apiUrl);
        // Requests time out after 30000 ms, that is 30 seconds.
        network.setTimeoutMs(30000);
        network.sendRequest(cardRealTimeReq,
                new BankCardRealtimeListener(AddBankCardActivity.this, cardNo, verifyCode),
                new BankCardRealtimeErrorListener(AddBankCardActivity.this));
    }

    /**
     * Creates the settlement account on the server with the owner name and card type; the verify
     * code may be null, as submitCompanyAdd passes.
     */
    final void submitAddBankCard(String userTicket, String bankAccNo, String bankAccOwner,
            String cardType, String verifyCode) {
        DialogUtils.showProgress(AddBankCardActivity.this,
                this.getResources().getString(R.string.data_processing));
        String cardAddReq =
                ParamBuilder.getCreateSettleAccountParam(userTicket, bankAccNo, bankAccOwner, cardType, verifyCode);
        VolleyNetwork network =
                VolleyNetwork.getInstance(getContext(), getContext().getClass().getName());
        CommonUtils.logMessage("银行账号_创建_v2 ：req");
        network.setBaseUrl(Constants.apiUrl);
        network.setTimeoutMs(30000);
        network.sendRequest(cardAddReq,
                new BankAccountCreateListener(AddBankCardActivity.this, bankAccNo, bankAccOwner),
                new BankAccountCreateErrorListener(AddBankCardActivity.this));
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setIcon((Drawable) null);
        actionBar.setTitle(R.string.userinfo_add_bank);
        Drawable drawable =
                this.getResources().getDrawable(R.drawable.ationbar_bg);
        actionBar.setBackgroundDrawable(drawable);
        // Gives bankType its starting value; submitForm calls equals on it, so it must be non-null
        // before the next button can be pressed.
        bankType = "person";
    }

    /**
     * Validates the visible form for the current bankType and, if it is valid, shows the matching
     * confirmation dialog.
     */
    private void submitForm() {

        if (bankType.equals("person")) {
            cardNumber = getPersonalCardNo();
            this.checkCardNumber(cardNumber);
        } else if (bankType.equals("company")) {
            // Stored in the field so that submitCompanyAdd and the verify-code branch of
            // onActivityResult reuse the number checked here.
            cardNumber = getCompanyCardNo();
            String cardname = companyNameEdit.getText().toString();
            this.checkCardAndBank(cardNumber, cardname);
        }
    }

    private String getPersonalCardNo() {
        String cardno = personalBankEdit.getText().toString();
        return trimCardNo(cardno);
    }

    private String getCompanyCardNo() {
        String cardno = companyCardEdit.getText().toString();
        return trimCardNo(cardno);
    }

    private void showCardConfirm() {
        String accountname;
        // Person accounts name legalPerson as the holder; any other type names userName.
        if ("person".equals(bankType)) {
            accountname = legalPerson;
        } else {
            accountname = userName;
        }
        // Shows the personal field's raw text, spaces included, unlike the company dialog, which
        // shows the stripped number.
        DialogUtils.showAlert(AddBankCardActivity.this, "提示", "卡号："
                + personalBankEdit.getText().toString() + "\n" + "户名：" + accountname, "确定", "取消",
                new AddBankCardCallback(AddBankCardActivity.this), true);
    }

    final void showInvalidCardHint() {
        showMessage("您输入的卡号不是借记卡,请重新输入。");
    }

    /**
     * Uses the number saved by submitForm, so submitForm must have run first. It passes the
     * company-name field text as the owner, a fixed company type literal and no verify code.
     */
    final void submitCompanyAdd() {
        String companyName = companyNameEdit.getText().toString();
        this.submitAddBankCard(userTicket, cardNumber, companyName, "企业", null);
    }

    /**
     * 控制个人银行账户界面按钮初始化
     */
    private void showPersonalTab() {
        // Selecting a tab recolours both icons, texts and indicators, swaps the visible form and
        // updates the account-name notice.
        personalTabIcon.setImageResource(R.drawable.bankcard_personal_pressed);
        personalTabText.setTextColor(this.getResources().getColor(R.color.orange));
        companyTabIcon.setImageResource(R.drawable.bankcard_company_normal);
        companyTabText.setTextColor(this.getResources().getColor(R.color.line_hor));
        personalIndicator.setVisibility(View.VISIBLE);
        personalIndicator.setBackgroundColor(this.getResources().getColor(R.color.orange));
        companyIndicator.setHeight(1);
        companyIndicator.setBackgroundColor(this.getResources().getColor(R.color.line_hor));
        personalLayout.setVisibility(View.VISIBLE);
        companyLayout.setVisibility(View.GONE);
        // Unlike showCompanyTab, this method does not re-evaluate the next button.
        bankType = "person";
        accountNameText.setText("2、开户名须为\"" + legalPerson + "\"");
    }

    /**
     * 控制公司账户界面按钮初始化
     */
    private void showCompanyTab() {
        personalTabIcon.setImageResource(R.drawable.bankcard_personal_normal);
        personalTabText.setTextColor(this.getResources().getColor(R.color.line_hor));
        companyTabIcon.setImageResource(R.drawable.bankcard_company_pressed);
        companyTabText.setTextColor(this.getResources().getColor(R.color.orange));
        companyIndicator.setVisibility(View.VISIBLE);
        companyIndicator.setBackgroundColor(this.getResources().getColor(R.color.orange));
        personalIndicator.setHeight(1);
        personalIndicator.setBackgroundColor(this.getResources().getColor(R.color.line_hor));
        companyLayout.setVisibility(View.VISIBLE);
        personalLayout.setVisibility(View.GONE);
        bankType = "company";
        accountNameText.setText("2、开户名须为\"" + realName + "\"");
        // Recomputes the button from the company fields so that it matches the form just shown.
        this.refreshButtonState();
    }

    private void refreshButtonState() {
        String accNum = companyCardEdit.getText().toString();
        String accName = companyNameEdit.getText().toString();
        // Enabled only when both company fields are non-empty; lengths are not checked here,
        // because submitForm does that.
        if (accNum.length() == 0 || accName.length() == 0) {
            this.disableNextButton();
        } else {
            this.enableNextButton();
        }
    }

    @Override
    public void initViews() {
        personalAreaLayout = (LinearLayout) findViewById(R.id.ll_personal_area);
        companyAreaLayout = (LinearLayout) findViewById(R.id.ll_company_area);
        companyLayout = (LinearLayout) findViewById(R.id.ll_company);
        tabLayout = (LinearLayout) findViewById(R.id.ll_personal_company_tab);
        companyLayout.setVisibility(View.GONE);
        personalLayout = (LinearLayout) findViewById(R.id.ll_personal);

        nextButton = (Button) findViewById(R.id.btn_ok_next);

        personalTabText = (TextView) findViewById(R.id.tab_tv_personal);
        companyTabText = (TextView) findViewById(R.id.tab_tv_company);
        personalTabIcon = (ImageView) findViewById(R.id.tab_igv_personal);
        companyTabIcon = (ImageView) findViewById(R.id.tab_igv_company);
        personalIndicator = (TextView) findViewById(R.id.tab_person_indicate);
        companyIndicator = (TextView) findViewById(R.id.tab_company_indicate);
        noticeText = (TextView) findViewById(R.id.tv_add_bankcard_notice1);
        accountNameText = (TextView) findViewById(R.id.tv_acc_name);
        personalAreaLayout.setOnClickListener(this);
        companyAreaLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        personalBankEdit = (EditText) findViewById(R.id.et_personal_bank);
        companyNameEdit = (EditText) findViewById(R.id.et_company_card_name);
        companyCardEdit = (EditText) findViewById(R.id.et_company_card);
        // Empty-check watchers are added before the formatting watchers below, so each edit
        // notifies them first.
        personalBankEdit.addTextChangedListener(personalBankWatcher);
        companyCardEdit.addTextChangedListener(companyCardWatcher);
        companyNameEdit.addTextChangedListener(companyNameWatcher);

        this.addInputWatcher(personalBankEdit);
        this.addInputWatcher(companyCardEdit);
        // Starts on the personal tab with next disabled; applyAccountTypeRule below may then lock
        // or hide parts of the screen.
        this.showPersonalTab();
        this.disableNextButton();

        // Names and the ticket come from preferences and are null when missing.
        userName =
                PrefsUtils.getStringPref(AddBankCardActivity.this, this.getString(R.string.user_name),
                        null);
        userTicket =
                PrefsUtils.getStringPref(AddBankCardActivity.this,
                        this.getString(R.string.user_ticket), null);
        phoneNo =
                PrefsUtils.getStringPref(AddBankCardActivity.this, this.getString(R.string.phone_no),
                        null);
        merchantName =
                PrefsUtils.getStringPref(AddBankCardActivity.this, this.getString(R.string.user_code)
                        + "merchan_name", null);
        realName =
                PrefsUtils.getStringPref(AddBankCardActivity.this, this.getString(R.string.user_code)
                        + "real_name", null);
        legalPerson =
                PrefsUtils.getStringPref(AddBankCardActivity.this, this.getString(R.string.user_code)
                        + "legal_person", null);
        userCode =
                PrefsUtils.getStringPref(AddBankCardActivity.this, this.getString(R.string.user_code),
                        null);
        // A missing extra gives a null rule, which applyAccountTypeRule matches against nothing.
        String isActivateStr = getIntent().getStringExtra("withdraw_account_type");
        applyAccountTypeRule(isActivateStr);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 comes from the card-input and success screens; RESULT_OK from either closes
        // this screen with RESULT_OK too.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                this.finishWithResult();
            }
        } else if (requestCode == 101) {
            // Code 101 is the verify-code screen; an empty or missing code is ignored and the user
            // stays on this screen.
            if (resultCode == RESULT_OK) {
                String verifyCode = data.getStringExtra("verify_code");
                if (!TextUtils.isEmpty(verifyCode)) {
                    this.submitRealTimeCheck(cardNumber, verifyCode);
                }
            }
        }
    }

    /**
     * The caller receives RESULT_OK with an intent that carries no extras.
     */
    private void finishWithResult() {
        CommonUtils.logMessage("send result intent");
        Intent intentResult = new Intent();
        this.setResult(RESULT_OK, intentResult);
        finish();
    }

    /**
     * Opens the verify-code screen tagged with the add-bankcard action; its reply is handled under
     * request code 101.
     */
    final void goToVerifyCode() {
        Intent intent = new Intent();
        intent.setClass(this, VerifyCodeActivity.class);
        intent.putExtra("action_flag", "action_add_bankcard");
        startActivityForResult(intent, 101);
    }

    /**
     * Enabled only when both validity flags are true.
     */
    final void refreshButtonFromFlags() {
        if (cardNoValid && bankNameValid) {
            this.enableNextButton();
        } else {
            this.disableNextButton();
        }
    }

    /**
     * The enabled state and the background are changed together, so the look matches the state.
     */
    final void enableNextButton() {
        nextButton.setEnabled(true);
        nextButton.setBackgroundDrawable(this.getResources().getDrawable(
                R.drawable.button_blue_selector));
    }

    final void disableNextButton() {
        nextButton.setEnabled(false);
        nextButton.setBackgroundDrawable(this.getResources().getDrawable(
                R.drawable.btn_blue_no_enable));
    }

    @Override
    public void onClick(View view) {

        // The personal and company areas switch tabs; the next button submits the form for the
        // current tab.
        switch (view.getId()) {
            case R.id.ll_personal_area:
                this.showPersonalTab();
                break;
            case R.id.ll_company_area:
                this.showCompanyTab();
                break;
            case R.id.btn_ok_next:
                this.submitForm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_bankcard);
        // Only the layout and action bar are set here; views and preferences are loaded in
        // initViews.
        this.initActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The up arrow just closes the screen without setting a result.
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics expects onPause and onResume to be reported in pairs for page-time
        // statistics.
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

}

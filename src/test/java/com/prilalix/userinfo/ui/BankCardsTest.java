package com.prilalix.userinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.index.withdraw.VerifyCodeActivity;

import backend.PaymentServers;
import backend.Session;
import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The card list, adding a personal card or a company account, setting the default, deleting. */
@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {

    private Store.Account account;

    @Before
    public void signIn() throws Exception {
        account = Session.signIn(RuntimeEnvironment.getApplication());
        synchronized (PaymentServers.store()) {
            for (Store.Card card : account.cards) {
                card.isDefault = card == account.cards.get(0);
                card.autoFlag = "0";
            }
        }
    }

    /**
     * The list's rows as "bank 尾号NNNN 实时/非实时", with " 默认" and " 自动提现" for the labels that
     * a row shows.
     */
    private String rows() throws InterruptedException {
        BankCardManagement list = Robolectric.buildActivity(BankCardManagement.class).setup().get();
        ListView view = (ListView) list.findViewById(R.id.list_bankcard);
        Session.await(() -> view.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        ListAdapter adapter = view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, view);
            rows.append(text(row, R.id.item_bank_name)).append(' ').append(text(row, R.id.item_bank_card_end_no))
                    .append(' ').append(text(row, R.id.item_payment_time))
                    .append(row.findViewById(R.id.item_user_default_bank).getVisibility() == View.VISIBLE ? " 默认" : "")
                    .append(row.findViewById(R.id.item_user_auto_bank).getVisibility() == View.VISIBLE ? " 自动提现" : "")
                    .append('\n');
        }
        return rows.toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void confirm() throws InterruptedException {
        AlertDialog dialog = Session.awaitAlert();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowDialog.reset();
    }

    private AddBankCardActivity openAdd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBankCardActivity.class)
                .putExtra("withdraw_account_type", "法人账户和公司账户均可");
        ShadowDialog.reset();
        return Robolectric.buildActivity(AddBankCardActivity.class, intent).setup().get();
    }

    private Store.Card held(String bankName, String number, boolean isDefault) {
        synchronized (PaymentServers.store()) {
            Store.Card card = new Store.Card();
            card.key = number;
            card.bankName = bankName;
            card.number = number;
            card.holder = account.name;
            card.isDefault = isDefault;
            account.cards.add(card);
            return card;
        }
    }

    private Intent awaitStarted(Activity activity, Class<?> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        Session.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void listsTheCardsHeldWithTheDefaultLabel() throws Exception {
        assertTrue(rows().contains("招商银行 尾号1234 实时 默认\n"));
    }

    @Test
    public void addsAPersonalCardOnceTheSmsCodeIsChecked() throws Exception {
        AddBankCardActivity add = openAdd();
        EditText number = (EditText) add.findViewById(R.id.et_personal_bank);
        number.setText("6217000012345678");
        assertEquals("6217 0000 1234 5678", number.getText().toString());
        assertTrue(add.findViewById(R.id.btn_ok_next).isEnabled());

        add.findViewById(R.id.btn_ok_next).performClick();
        confirm();
        Intent verifyIntent = awaitStarted(add, VerifyCodeActivity.class);
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, verifyIntent).setup().get();
        Session.await(() -> !verify.findViewById(R.id.btn_verification_code).isEnabled());
        ((EditText) verify.findViewById(R.id.et_verification_code)).setText(Session.smsCode(account.phone, "添加银行卡"));
        verify.findViewById(R.id.btn_get_verification_next).performClick();
        Session.await(verify::isFinishing);
        shadowOf(add).receiveResult(verifyIntent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());

        Intent success = awaitStarted(add, BankcardAddSuccesActivity.class);
        assertEquals("中国建设银行", success.getStringExtra("bank_name"));
        assertEquals("6217000012345678", success.getStringExtra("bank_no"));
        assertTrue(rows().contains("中国建设银行 尾号5678 实时"));
    }

    @Test
    public void addsACompanyAccountAtTheBankTyped() throws Exception {
        AddBankCardActivity add = openAdd();
        add.findViewById(R.id.ll_company_area).performClick();
        ((EditText) add.findViewById(R.id.et_company_card)).setText("11090712345601");
        assertFalse(add.findViewById(R.id.btn_ok_next).isEnabled());
        ((EditText) add.findViewById(R.id.et_company_card_name)).setText("招商银行北京分行");
        assertTrue(add.findViewById(R.id.btn_ok_next).isEnabled());

        add.findViewById(R.id.btn_ok_next).performClick();
        confirm();
        // The bank is not known from the number: it may not pay out at once.
        assertTrue(awaitDialogMessage().contains("(预计72小时之内到账)"));
        confirm();

        Intent success = awaitStarted(add, BankcardAddSuccesActivity.class);
        assertEquals("招商银行北京分行", success.getStringExtra("bank_name"));
        assertTrue(rows().contains("招商银行北京分行 尾号5601 非实时"));
    }

    private static String awaitDialogMessage() throws InterruptedException {
        AlertDialog dialog = Session.awaitAlert();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void refusesAShortNumberOrAMissingBankName() throws Exception {
        AddBankCardActivity add = openAdd();
        ((EditText) add.findViewById(R.id.et_personal_bank)).setText("622588");
        add.findViewById(R.id.btn_ok_next).performClick();
        assertEquals("您输入的银行卡卡号不正确，请重新输入", awaitDialogMessage());
        ShadowDialog.reset();

        add.findViewById(R.id.ll_company_area).performClick();
        ((EditText) add.findViewById(R.id.et_company_card)).setText("11090712345602");
        ((EditText) add.findViewById(R.id.et_company_card_name)).setText("招");
        add.findViewById(R.id.btn_ok_next).performClick();
        assertEquals("请填写开户行全称", awaitDialogMessage());
    }

    @Test
    public void setsAnotherCardAsTheDefault() throws Exception {
        Store.Card other = held("中国银行", "6216610000004321", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetBankCardActivity.class)
                .putExtra("bank_primary_key", other.key);
        SetBankCardActivity card = Robolectric.buildActivity(SetBankCardActivity.class, intent).setup().get();
        TextView state = (TextView) card.findViewById(R.id.tv_account_state);
        Session.await(() -> state.getText().length() > 0);
        assertEquals("中国银行(尾号4321)", text(card.getWindow().getDecorView(), R.id.tv_bank_title));
        assertEquals("非默认账户", state.getText().toString());

        card.findViewById(R.id.btn_set_default_account).performClick();
        Session.await(card::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        String rows = rows();
        assertTrue(rows.contains("中国银行 尾号4321 非实时 默认\n"));
        assertTrue(rows.contains("招商银行 尾号1234 实时\n"));
    }

    @Test
    public void deletesACard() throws Exception {
        Store.Card gone = held("中国农业银行", "6228480000008765", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetBankCardActivity.class)
                .putExtra("bank_primary_key", gone.key);
        SetBankCardActivity card = Robolectric.buildActivity(SetBankCardActivity.class, intent).setup().get();
        ShadowDialog.reset();
        card.findViewById(R.id.btn_delete_account).performClick();
        confirm();
        Session.await(card::isFinishing);
        assertEquals("action_delete", shadowOf(card).getResultIntent().getStringExtra("action_flag"));
        assertFalse(rows().contains("尾号8765"));
    }
}

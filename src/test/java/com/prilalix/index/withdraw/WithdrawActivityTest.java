package com.prilalix.index.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;

import java.math.BigDecimal;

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
import org.robolectric.shadows.ShadowToast;

/** Withdrawing to a card with the SMS code, the failure page, the amount rules, automatic withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    private Store.Account account;

    @Before
    public void signIn() throws Exception {
        account = Session.signIn(RuntimeEnvironment.getApplication());
        synchronized (PaymentServers.store()) {
            account.balance = new BigDecimal("1000.00");
            account.withdrawnToday = BigDecimal.ZERO;
            for (Store.Card card : account.cards) {
                card.isDefault = card == account.cards.get(0);
                card.autoFlag = "0";
            }
        }
        ShadowDialog.reset();
        ShadowToast.reset();
        // On Wi-Fi: the request names the network type.
        cn.net.dacaishen.Start.onWifi();
    }

    private WithdrawActivity open() throws InterruptedException {
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        Spinner cards = (Spinner) activity.findViewById(R.id.select_bank_spinner);
        Session.await(() -> cards.getAdapter() != null);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void submit(WithdrawActivity activity, String amount) {
        ((EditText) activity.findViewById(R.id.et_input_withdraw)).setText(amount);
        activity.findViewById(R.id.withdraw_money_at_once).performClick();
    }

    private static Intent awaitStarted(Activity activity, Class<?> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        Session.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void withdrawsToTheDefaultCardOnceTheSmsCodeIsChecked() throws Exception {
        WithdrawActivity withdraw = open();
        assertEquals("1000.00", text(withdraw, R.id.withdraw_money));
        Spinner cards = (Spinner) withdraw.findViewById(R.id.select_bank_spinner);
        assertEquals("【实时】招商银行(622588******1234)【对私】", cards.getSelectedItem());

        submit(withdraw, "100");
        Intent verifyIntent = awaitStarted(withdraw, VerifyCodeActivity.class);
        assertEquals("action_withdraw", verifyIntent.getStringExtra("action_flag"));
        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, verifyIntent).setup().get();
        Session.await(() -> !verify.findViewById(R.id.btn_verification_code).isEnabled());
        verify.codeInput.setText(Session.smsCode(account.phone, "提现"));
        verify.findViewById(R.id.btn_get_verification_next).performClick();
        Session.await(verify::isFinishing);
        shadowOf(withdraw).receiveResult(verifyIntent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());

        Intent resultIntent = awaitStarted(withdraw, WithdrawResultActivity.class);
        WithdrawResultActivity result = Robolectric.buildActivity(WithdrawResultActivity.class, resultIntent).setup().get();
        assertEquals("100.00", text(result, R.id.tv_withdraw_money));
        assertEquals("预计2小时内到账", text(result, R.id.tv_withdraw_arrival_time));
        assertEquals("622588******1234", text(result, R.id.tv_payment_card_number));
        assertEquals("900.00", text(open(), R.id.withdraw_money));
    }

    @Test
    public void aCardGoneSinceTheFormOpenedShowsTheFailure() throws Exception {
        Store.Card card = new Store.Card();
        card.key = "K-withdraw-fail";
        card.bankName = "中国银行";
        card.number = "6216610000002468";
        card.holder = account.name;
        synchronized (PaymentServers.store()) {
            account.cards.add(card);
        }
        // The card last chosen is selected again, ahead of the default.
        PrefsUtils.putStringPref(RuntimeEnvironment.getApplication(), account.code + "bank_key", card.key);
        WithdrawActivity withdraw = open();
        synchronized (PaymentServers.store()) {
            account.cards.remove(card);
        }

        submit(withdraw, "50");
        Session.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("预计到账时间：下一工作日"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent failIntent = awaitStarted(withdraw, WithdrawFailActivity.class);
        assertEquals("该银行卡已删除，提现失败", ShadowToast.getTextOfLatestToast());
        WithdrawFailActivity fail = Robolectric.buildActivity(WithdrawFailActivity.class, failIntent).setup().get();
        fail.findViewById(R.id.btn_retrun_index).performClick();
        assertTrue(fail.isFinishing());
        assertFalse(withdraw.isFinishing());
        assertEquals("1000.00", text(open(), R.id.withdraw_money));
    }

    @Test
    public void refusesAnEmptyZeroSmallOrTooLargeAmount() throws Exception {
        WithdrawActivity withdraw = open();
        assertFalse(withdraw.findViewById(R.id.withdraw_money_at_once).isEnabled());
        ((EditText) withdraw.findViewById(R.id.et_input_withdraw)).setText("5");
        assertTrue(withdraw.findViewById(R.id.withdraw_money_at_once).isEnabled());
        ((EditText) withdraw.findViewById(R.id.et_input_withdraw)).setText("");
        assertFalse(withdraw.findViewById(R.id.withdraw_money_at_once).isEnabled());

        submit(withdraw, "0");
        assertEquals("请您输入提现金额", ShadowToast.getTextOfLatestToast());
        submit(withdraw, "5");
        assertEquals("您输入的提现金额不能低于10元", ShadowToast.getTextOfLatestToast());
        submit(withdraw, "1000.01");
        assertEquals("提现金额已经超出账户剩余的可提现余额", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(withdraw).getNextStartedActivity());
    }

    /** Opens the automatic-withdrawal settings from the withdraw screen's menu. */
    private WithdrawAuToActivity openSettings() throws InterruptedException {
        WithdrawActivity withdraw = open();
        shadowOf(withdraw).clickMenuItem(R.id.withdraw_setting);
        Intent intent = awaitStarted(withdraw, WithdrawAuToActivity.class);
        return Robolectric.buildActivity(WithdrawAuToActivity.class, intent).setup().get();
    }

    @Test
    public void automaticWithdrawalIsSwitchedOnAndOffAndShownOnReopening() throws Exception {
        for (boolean on : new boolean[] {true, false}) {
            ToggleButton toggle = (ToggleButton) openSettings().findViewById(R.id.gusture_lock_toggleButton);
            assertEquals(!on, toggle.isChecked());
            ShadowToast.reset();
            toggle.performClick();
            Session.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(on ? "自动提现已开启" : "自动提现已关闭", ShadowToast.getTextOfLatestToast());
            assertEquals(on, ((ToggleButton) openSettings().findViewById(R.id.gusture_lock_toggleButton)).isChecked());
        }
    }
}

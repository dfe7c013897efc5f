package com.prilalix.index.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import cn.net.dacaishen.R;

import java.time.Duration;

import backend.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SMS-code screen: the code sent on opening, checked by the stand-in, resent after the countdown. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeActivityTest {

    private String phone;

    @Before
    public void signIn() throws Exception {
        phone = Session.signIn(RuntimeEnvironment.getApplication()).phone;
    }

    private VerifyCodeActivity open(String flag) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyCodeActivity.class)
                .putExtra("action_flag", flag);
        VerifyCodeActivity activity = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        Button resend = (Button) activity.findViewById(R.id.btn_verification_code);
        Session.await(() -> !resend.isEnabled());
        return activity;
    }

    private void confirm(VerifyCodeActivity activity, String code) throws InterruptedException {
        ShadowToast.reset();
        activity.codeInput.setText(code);
        activity.findViewById(R.id.btn_get_verification_next).performClick();
        Session.await(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void theCodeSentIsCheckedAndHandedBack() throws Exception {
        VerifyCodeActivity activity = open("action_withdraw");
        String sent = Session.smsCode(phone, "提现");

        confirm(activity, sent.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        confirm(activity, sent);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(sent, shadowOf(activity).getResultIntent().getStringExtra("verify_code"));
    }

    @Test
    public void aShortCodeIsRefusedBeforeTheCheck() throws Exception {
        VerifyCodeActivity activity = open("action_add_bankcard");
        activity.codeInput.setText("12");
        activity.findViewById(R.id.btn_get_verification_next).performClick();
        assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theCodeCanBeResentOnlyAfterTheCountdown() throws Exception {
        VerifyCodeActivity activity = open("action_add_bankcard");
        Button resend = (Button) activity.findViewById(R.id.btn_verification_code);
        String first = Session.smsCode(phone, "添加银行卡");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(VerifyCodeActivity.RESEND_SECONDS - 1));
        assertFalse(resend.isEnabled());
        assertEquals("1秒后重新发送", resend.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(resend.isEnabled());

        resend.performClick();
        Session.await(() -> !resend.isEnabled());
        assertNotEquals(first, Session.smsCode(phone, "添加银行卡"));
    }

    @Test
    public void aPhoneChangeCreatesItsPhotoTask() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyCodeActivity.class)
                .putExtra("action_flag", "action_update_phone").putExtra("update_phone", "13900000009");
        VerifyCodeActivity activity = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        Button resend = (Button) activity.findViewById(R.id.btn_verification_code);
        // The screen before sent the code; here it is sent again once the countdown ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(VerifyCodeActivity.RESEND_SECONDS));
        resend.performClick();
        Session.await(() -> !resend.isEnabled());

        confirm(activity, Session.smsCode("13900000009", "手机号变更"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.prilalix.userinfo.ui.SettingUpdatePhoneDetails", started.getComponent().getClassName());
        assertEquals(32, started.getStringExtra("photo_flag").length());
    }
}

/*
 * Pulls a verification code out of incoming SMS broadcasts. onReceive rebuilds each message from
 * the "pdus" extra and keeps the last body that contains "大财神". extractCode then finds the first
 * run of 4 to 6 digits in that body and reports it to the listener.
 */
package com.prilalix.common.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自动获取短信验证码
 */
public class SmsCodeReceiver extends BroadcastReceiver {

    private SmsCodeListener listener;
    /**
     * Reset on each broadcast, so it only ever holds a body from the current broadcast.
     */
    private String lastMessage = "";

    public String extractCode(String message) {
        String groupValue = "";
        // Greedy and left to right: "code 123 and 45678" yields "45678", and an 8-digit run yields
        // its first 6 digits.
        Pattern p = Pattern.compile("\\d{4,6}");
        Matcher m = p.matcher(message);
        // A match is never empty because the pattern needs at least four digits. When nothing
        // matches, the listener still receives "".
        while (m.find()) {
            if (!"".equals(m.group())) {
                groupValue = m.group();
                break;
            }
        }
        if (null != listener) {
            listener.onCodeFound(groupValue);
        }
        return groupValue;
    }

    public void setListener(SmsCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction()
                .equals("android.provider.Telephony.SMS_RECEIVED")) {
            //---get the SMS message passed in---
            Bundle bundle = intent.getExtras();
            SmsMessage[] msgs = null;

            if (bundle != null) {
                //---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];

                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }

                lastMessage = "";
                // If several parts contain the keyword, the last one wins; parts of one long
                // message are not joined.
                for (SmsMessage sms : msgs) {
                    String message = sms.getDisplayMessageBody();
                    if (null != message && message.contains("大财神")) {
                        lastMessage = message;
                    }
                }
                if (!"".equals(lastMessage)) {
                    extractCode(lastMessage);
                }
            }
        }
    }
}

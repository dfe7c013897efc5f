/*
 * Reacts to content changes by re-reading the SMS inbox and taking the newest message that
 * contains "大财神". If its body differs from the last one handled, the first 4 to 6 digit run is
 * extracted and passed to the listener. Remembering the last body keeps repeated change
 * notifications for the same message from reporting the code twice.
 */
package com.prilalix.common.sms;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自动获取短信验证码
 */
public class SmsObserver extends ContentObserver {

    private SmsCodeListener listener;

    public SmsObserver(Handler handler, Activity ac) {
        // The handler sets the thread on which onChange is delivered.
        super(handler);
        this.activity = ac;
    }

    private Activity activity;
    private List<SmsItem> items;
    /**
     * Null until the first delivery, so the first matching message always passes the check.
     */
    private String lastDeliveredBody;

    public String extractCode(String message) {
        String groupValue = "";
        Pattern p = Pattern.compile("\\d{4,6}");
        Matcher m = p.matcher(message);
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
    public void onChange(boolean selfChange) {
        Uri uri = Uri.parse("content://sms/inbox");
        SmsInboxReader reader = new SmsInboxReader(activity, uri);
        items = reader.queryInbox();
        // Index 0 is the newest matching message, because the reader sorts by date descending and
        // drops other rows.
        if (items.size() > 0) {
            String body = items.get(0).getBody();
            if (null != body && body.contains("大财神") && !body.equals(lastDeliveredBody)) {
                lastDeliveredBody = body;
                extractCode(items.get(0).getBody());
            }
        }
        super.onChange(selfChange);
    }
}

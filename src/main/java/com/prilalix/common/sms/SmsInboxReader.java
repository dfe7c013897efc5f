/*
 * Queries an SMS content URI, newest first, and turns each row whose body contains "大财神" into an
 * SmsItem. The list is a field that is never cleared, so a second queryInbox on the same reader
 * appends to the earlier results. SmsObserver creates a new reader for each change, so it always
 * gets a fresh list.
 */
package com.prilalix.common.sms;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取短信并筛选出含有“大财神”的短信信息
 */
public class SmsInboxReader {

    private Activity activity;
    private Uri uri;

    /**
     * Shared by every call on this reader and never cleared.
     */
    List<SmsItem> items = new ArrayList<SmsItem>();

    public SmsInboxReader(Activity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public List<SmsItem> queryInbox() {

        String[] projection = new String[]{
                "_id",
                "address",
                "person",
                "body",
                "date",
                "type"};
        // Sorting by "date desc" makes index 0 the newest matching message, which SmsObserver
        // relies on.
        Cursor cusor = activity.getContentResolver().query(
                uri,
                projection,
                null,
                null,
                "date desc");
        // With a null cursor the list comes back unchanged, which is empty for a new reader.
        if (cusor == null) {
            return items;
        }
        int nameColumn = cusor.getColumnIndex("person");
        int phoneNumberColumn = cusor.getColumnIndex("address");
        int smsbodyColumn = cusor.getColumnIndex("body");
        int dateColumn = cusor.getColumnIndex("date");
        int typeColumn = cusor.getColumnIndex("type");

        if (cusor != null) {
            while (cusor.moveToNext()) {

                String body = cusor.getString(smsbodyColumn);
                // Rows with no body, or without the keyword, are skipped before any item is built.
                if (null == body || !body.contains("大财神")) {
                    continue;
                }

                SmsItem item = new SmsItem();
                item.setPerson(cusor.getString(nameColumn));
                item.setDate(cusor.getString(dateColumn));
                item.setAddress(cusor.getString(phoneNumberColumn));
                item.setBody(cusor.getString(smsbodyColumn));
                item.setType(cusor.getString(typeColumn));
                items.add(item);
            }
            cusor.close();
        }
        return items;
    }
}

/*
 * Stores a date picked in the calendar popup as the activity's end date and shows it on the
 * end-date button.
 */
package com.prilalix.index.record;

import com.prilalix.widget.calendar.CalendarPopupWindow;

/**
 * 获取结束日期
 */
class EndDateListener implements CalendarPopupWindow.OnDateSelectedListener {
    final RecordActivity activity;

    EndDateListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(String date) {
        activity.timeAfter = date;
        activity.timeAfterButton.setText(date);
    }
}

/*
 * Stores a date picked in the calendar popup as the activity's start date and shows it on the
 * start-date button.
 */
package com.prilalix.index.record;

import com.prilalix.widget.calendar.CalendarPopupWindow;

/**
 * 获取开始日期
 */
class StartDateListener implements CalendarPopupWindow.OnDateSelectedListener {
    final RecordActivity activity;

    StartDateListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSelected(String date) {
        activity.timeBefore = date;
        activity.timeBeforeButton.setText(date);
    }
}

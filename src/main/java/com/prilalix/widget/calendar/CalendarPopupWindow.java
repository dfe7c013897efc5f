package com.prilalix.widget.calendar;

/**
 * What a calendar popup reports.
 */
public interface CalendarPopupWindow {

	interface OnDateSelectedListener {
		/** The day picked, as "yyyy-MM-dd". */
		void onDateSelected(String date);
	}
}

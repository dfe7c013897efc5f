package com.prilalix.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A month view in a popup: the month's title between a previous and a next button, then its days
 * under the week's heads. Tapping a day reports it as "yyyy-MM-dd" and closes the popup. It opens
 * on the month of the date it is given ("yyyy-MM-dd" or "yyyy-M-d"; else today's), that day marked.
 */
public class CalendarPopup extends PopupWindow {

	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

	private final View anchor;
	private final Calendar month = Calendar.getInstance();
	private final int[] marked = new int[3];
	private final TextView title;
	private final GridLayout days;
	private CalendarPopupWindow.OnDateSelectedListener listener;

	public CalendarPopup(Context context, View anchor, String date) {
		super(context);
		this.anchor = anchor;
		String[] parts = date == null ? new String[0] : date.split("-");
		if (parts.length == 3 && date.matches("\\d+-\\d+-\\d+")) {
			month.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		}
		marked[0] = month.get(Calendar.YEAR);
		marked[1] = month.get(Calendar.MONTH);
		marked[2] = month.get(Calendar.DAY_OF_MONTH);
		month.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout header = new LinearLayout(context);
		Button previous = new Button(context);
		previous.setText("<");
		previous.setOnClickListener(view -> turn(-1));
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		Button next = new Button(context);
		next.setText(">");
		next.setOnClickListener(view -> turn(1));
		header.addView(previous);
		header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		header.addView(next);
		days = new GridLayout(context);
		days.setColumnCount(7);
		root.addView(header);
		root.addView(days);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
		fill();
	}

	public void setOnDateSelectedListener(CalendarPopupWindow.OnDateSelectedListener listener) {
		this.listener = listener;
	}

	public void show() {
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	private void turn(int months) {
		month.add(Calendar.MONTH, months);
		fill();
	}

	private void fill() {
		int year = month.get(Calendar.YEAR);
		int monthIndex = month.get(Calendar.MONTH);
		title.setText(year + "年" + (monthIndex + 1) + "月");
		days.removeAllViews();
		for (String head : WEEK) {
			days.addView(cell(head, Color.GRAY));
		}
		for (int i = 1; i < month.get(Calendar.DAY_OF_WEEK); i++) {
			days.addView(cell("", Color.BLACK));
		}
		for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			boolean isMarked = year == marked[0] && monthIndex == marked[1] && day == marked[2];
			TextView cell = cell(String.valueOf(day), isMarked ? Color.WHITE : Color.BLACK);
			if (isMarked) {
				cell.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
			}
			String picked = String.format(Locale.ROOT, "%04d-%02d-%02d", year, monthIndex + 1, day);
			cell.setOnClickListener(view -> {
				dismiss();
				if (listener != null) {
					listener.onDateSelected(picked);
				}
			});
			days.addView(cell);
		}
	}

	private TextView cell(String text, int color) {
		TextView cell = new TextView(days.getContext());
		cell.setText(text);
		cell.setTextColor(color);
		cell.setGravity(Gravity.CENTER);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
				GridLayout.spec(GridLayout.UNDEFINED, 1f));
		params.width = 0;
		params.height = (int) (40 * anchor.getResources().getDisplayMetrics().density);
		cell.setLayoutParams(params);
		return cell;
	}
}

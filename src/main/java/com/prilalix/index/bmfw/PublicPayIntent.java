/*
 * Intent carrying the user and payment fields as extras, under the keys PublicPayActivity.loadData
 * reads back.
 */
package com.prilalix.index.bmfw;

import android.content.Intent;

public class PublicPayIntent extends Intent {
	public PublicPayIntent(String user_id, String user_ticket, int pay_type, String user_name, String payTypes,
			String listSn) {
		putExtra("user_id", user_id);
		putExtra("user_ticket", user_ticket);
		putExtra("pay_type", pay_type);
		putExtra("user_name", user_name);
		putExtra("payTypes", payTypes);
		putExtra("listSn", listSn);
	}
}

/*
 * Handles the reply to verifyAccount's conversion check. It dismisses the progress dialog and
 * parses the body as JSON. It then either continues to submitTransfer with the stored credentials
 * or shows the server's description.
 */
package com.prilalix.userinfo.login.ui;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class AccountTransferResponseListener implements Response.Listener<String> {

	final AccountTransferActivity activity;
	final String phone;
	final String password;

	AccountTransferResponseListener(AccountTransferActivity ata, String phone,
			String password) {
		this.activity = ata;
		this.phone = phone;
		this.password = password;
	}

	@Override
	public void onResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("response：" + response);

		JSONObject obj = null;
		// A null body ends with only the dialog dismissed.
		if (response != null)
			try {
				obj = new JSONObject(response);

				// Example: {"结果":"1"} starts the login step and {"结果":"0","结果描述":"msg"} toasts
				// msg. A missing description or an unparsable body throws and ends in the 数据异常
				// toast.
				if (obj.has("结果") && "1".equals((String) obj.getString("结果"))) {
					activity.submitTransfer(phone, password);

				} else {

					activity.showToast(obj.getString("结果描述"));
				}

			} catch (Exception e) {
				DialogUtils.dismissProgress();
				e.printStackTrace();
				activity.showToast("数据异常");
				return;
			}

	}
}

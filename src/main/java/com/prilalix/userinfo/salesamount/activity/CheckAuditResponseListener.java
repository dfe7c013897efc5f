/*
 * Handles the string reply to a Volley audit-check request for SalesAmountActivity. It closes the
 * progress dialog, logs the body and parses it as JSON. A 结果 of "1" hands the whole object to
 * routeResult. Any other value shows 结果描述, and a parse error or a missing field shows 数据异常.
 */
package com.prilalix.userinfo.salesamount.activity;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class CheckAuditResponseListener implements Response.Listener<String> {
	final SalesAmountActivity outer;

	CheckAuditResponseListener(SalesAmountActivity salesamountactivity) {
		outer = salesamountactivity;
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("checkAudit response："
				+ response);

		// A null body stops here, after the dialog has closed, and no message is shown.
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				// 如果执行结果正常的话
				if (jsonObject.has("结果")
						&& "1".equals(jsonObject.getString("结果"))) {
					outer.routeResult(jsonObject);
				}else{
					outer.showMessage(jsonObject.getString("结果描述"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				outer.showMessage("数据异常");
			}
		}
	}

}

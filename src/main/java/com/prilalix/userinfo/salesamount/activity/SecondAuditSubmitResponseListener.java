package com.prilalix.userinfo.salesamount.activity;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

/**
 * 二次认证的返回
 */
class SecondAuditSubmitResponseListener implements Response.Listener<String> {
	final SubmitDataActivity outer;

	SecondAuditSubmitResponseListener(SubmitDataActivity submitdataactivity) {
		outer = submitdataactivity;
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

	/**
	 * A null response only closes the dialog. A result other than "1" shows 结果描述, and bad JSON or
	 * a missing field shows "数据异常".
	 */
	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("requestAuditSecond response："
				+ response);

		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				// 如果执行结果正常的话
				if (jsonObject.has("结果")
						&& "1".equals(jsonObject.getString("结果"))) {
					// These are the same steps as the first audit. Empty group_gid and clear write
					// under this prefix, clear the cached form and photos, then query the audit state in
					// that order.
					PrefsUtils.putStringPref(outer, outer.getSessionKey()
							+ "group_gid", "");
					PrefsUtils.putBooleanPref(outer, outer.getSessionKey()
							+ "write", false);

					outer.clearSavedData();

					outer.requestSalesAmount();
				}else {
					// 审核信息
					outer.showMessage(jsonObject.getString("结果描述"));
				}
			} catch (Exception e) {
				e.printStackTrace();

				// 审核信息
				outer.showMessage("数据异常");
			}
		}
	}

}

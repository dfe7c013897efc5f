package com.prilalix.userinfo.salesamount.activity;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

/**
 * 一次认证受理的成功
 */
class FirstAuditResponseListener implements Response.Listener<String> {
	final SubmitDataActivity outer;

	FirstAuditResponseListener(SubmitDataActivity submitdataactivity) {
		outer = submitdataactivity;
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

	/**
	 * A null response only closes the dialog. Any result other than "1" shows 结果描述, and bad JSON
	 * shows "数据异常".
	 */
	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("requestAuditFirst response："
				+ response);

		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				// 如果执行结果正常的话
				if (jsonObject.has("结果")
						&& "1".equals(jsonObject.getString("结果"))) {
					// On success, group_gid is emptied and write is set to false under this
					// prefix. Then the cached form and photos are cleared before the audit
					// state is queried.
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

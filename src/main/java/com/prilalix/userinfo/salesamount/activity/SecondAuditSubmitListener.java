/*
 * Handles the reply to a SecondAuditActivity submission: it logs the body, closes the progress
 * dialog and parses the JSON. When 结果 is "1", it empties two stored preferences keyed by
 * getRecordKey() and then calls queryAudit. Otherwise 结果描述 is shown. A null body does nothing
 * further, and a JSON error shows 数据异常.
 */
package com.prilalix.userinfo.salesamount.activity;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class SecondAuditSubmitListener implements Response.Listener<String> {
	final SecondAuditActivity outer;

	SecondAuditSubmitListener(SecondAuditActivity secondauditactivity) {
		outer = secondauditactivity;
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}

	public void handleResponse(String response) {
		CommonUtils.logMessage("getSalesAmount response："
				+ response);
		DialogUtils.dismissProgress();

		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				// 如果执行结果正常的话
				if (jsonObject.has("结果")
						&& "1".equals(jsonObject.getString("结果"))) {
					// On success, the stored group_gid and uploadSucURL under this activity's
					// prefix are emptied before queryAudit runs. On failure they are left
					// untouched.
					PrefsUtils.putStringPref(outer, outer.getRecordKey()
							+ "group_gid", "");
					// Both keys share the getRecordKey() prefix. For a prefix X, the keys are
					// Xgroup_gid and XuploadSucURL.
					PrefsUtils.putStringPref(outer, outer.getRecordKey()
							+ "uploadSucURL", "");

					// 提交完成
					outer.queryAudit();
				} else {
					outer.showMessage(jsonObject.getString("结果描述"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 程序异常
				outer.showMessage("数据异常");
			}
		}

	}

}

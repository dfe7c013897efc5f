package com.prilalix.userinfo.salesamount.activity;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class SubmitDataResponseListener implements Response.Listener<String>{
	final SubmitDataActivity outer;

	SubmitDataResponseListener(SubmitDataActivity submitdataactivity) {
		outer = submitdataactivity;
	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}
	
	/**
	 * A null response only closes the dialog. Result "1" goes to handleCheckStatus; otherwise
	 * 结果描述 is shown. Unparsable JSON or a missing field shows "数据异常".
	 */
	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("getSalesAmount response："
				+ response);

		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				// 如果执行结果正常的话
				if (jsonObject.has("结果")
						&& "1".equals(jsonObject.getString("结果"))) {
					outer.handleCheckStatus(jsonObject);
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

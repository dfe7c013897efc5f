/*
 * Parses the server reply for PublicPayActivity's bill query. A result of "1" passes the whole
 * reply to handleBillResult. Any other result, or a reply without a result key, shows the server's
 * description. A parse failure or a missing description shows a data-error message.
 */
package com.prilalix.index.bmfw;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class PublicPayResponseListener implements Response.Listener<String> {

	final PublicPayActivity activity;
	
	PublicPayResponseListener(PublicPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		
		DialogUtils.dismissProgress();

		CommonUtils.logMessage("response：" + response);
		
		if (response != null) {
		
			try {
				JSONObject responseJson = new JSONObject(response);
				
				// 判断是否支付成功
				if (responseJson.has("结果")) {
					DialogUtils.dismissProgress();
					String result = responseJson.getString("结果");
					if ("1".equals(result)) {
						// 查到账单
						activity.handleBillResult(responseJson);
					}else {
						String msg = responseJson.getString("结果描述");
						activity.showMessage(msg);
					}
				} else {
					// If the description key is absent too, getString throws and the catch below
					// shows the data-error message instead.
					String msg = responseJson.getString("结果描述");
					activity.showMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.showMessage("数据异常");
			}
		}
	}
}

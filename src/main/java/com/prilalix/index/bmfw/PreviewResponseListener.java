/*
 * Parses the server reply to the order request sent by PublicPayOrderPreviewActivity.submitOrder
 * and steers that activity. A trimmed result of "1" stores the order number and paid amount and
 * goes on to payment, "-1" cancels, and any other value shows the server's description. A missing
 * result key or any parse failure shows a data-error message, while a null reply leaves the screen
 * unchanged.
 */
package com.prilalix.index.bmfw;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class PreviewResponseListener implements Response.Listener<String> {

	final PublicPayOrderPreviewActivity activity;
	
	PreviewResponseListener(PublicPayOrderPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		
		DialogUtils.dismissProgress();

		CommonUtils.logMessage("response：" + response);
		
		if (response != null) {
		
			try {
				JSONObject responseJson = new JSONObject(response);
				
				// 判断订单是否生成成功
				if (responseJson.has("结果")) {
					String result = responseJson.getString("结果").trim();
					
					if ("1".equals(result)) {
						// 成功，保存订单号，调用中间件
						activity.orderNo = responseJson.getString("订单号");
						// This overwrites the amount that validateAmount set, so continuePay bills
						// the amount the server returns rather than what was typed.
						activity.payAmount = responseJson.getString("实际支付金额");
						activity.continuePay();
					} else if ("-1".equals(result)) {
						// 取消订单
						activity.cancelPay();
					} else {
						// 显示错误信息
						activity.resultDesc = responseJson.getString("结果描述");
						activity.showMessage(activity.resultDesc);
					}
				} else {
					activity.showMessage("数据异常");
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.showMessage("数据异常");
			}
		}
	}
}

/*
 * Receives the raw body of the sales-amount request and closes the progress dialog. It then turns
 * the body into either a status update on CheckResultDoingActivity or an error dialog.
 */
package com.prilalix.userinfo.salesamount.activity;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class SalesAmountResponseListener implements Response.Listener<String> {
    final CheckResultDoingActivity activity;

    SalesAmountResponseListener(CheckResultDoingActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onResponse(String response) {
    	DialogUtils.dismissProgress();
        CommonUtils.logMessage("getSalesAmount response：" + response);

        // parse data
        try {
            // A null body ends with the dialog closed and nothing else shown.
            if (response != null) {
                JSONObject data = new JSONObject(response);

                // Only a 结果 equal to the string "1" counts as success. Any other value shows 结果描述,
                // and a missing 结果描述 throws into the catch below.
                if (data.has("结果") && "1".equals(data.getString("结果"))) {
                	activity.handleStatus(data);
                } else {
                	activity.showErrorDialog(data.getString("结果描述"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Malformed JSON or a missing key lands here with the generic data-error dialog.
            activity.showErrorDialog("数据异常");
        }
    }
}

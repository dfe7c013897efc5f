/*
 * Parses the JSON reply to the pledge-details request. On result code "1" it passes the result
 * array to showPledgeDetails, or shows a no-data message if the array is absent. Other codes show
 * the server's description, and parse errors show a fixed message.
 */
package com.prilalix.index.helppay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class PledgeDetailsListener implements Response.Listener<String> {
    final RepayResultActivity activity;
    
    PledgeDetailsListener (RepayResultActivity mActivity) {
        this.activity = mActivity;
    }
    
    public void handleResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("netHRPledageDetails response：" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Both a missing result key and a code other than "1" take the else branch.
                if (jsonObject.has("结果") && "1".equals(jsonObject.getString("结果"))) {
                    if (jsonObject.has("结果集")) {
                        JSONArray resultList = jsonObject.getJSONArray("结果集");
                        activity.showPledgeDetails(resultList);
                    } else {
                        activity.showMessage("没有数据");
                    }
                } else {
                    // With no result key the description is usually absent too, so getString
                    // throws and the catch shows the data-error message.
                    String msgDesc = jsonObject.getString("结果描述");
                    activity.showMessage(msgDesc);
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.showMessage("数据异常");
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }
}

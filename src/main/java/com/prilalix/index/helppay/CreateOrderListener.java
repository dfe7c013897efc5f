/*
 * Parses the JSON reply to the order request on the amount screen. Result code "1" moves on to the
 * bind step through openBindResult. Code "10" passes the returned result array to showFee. Other
 * codes show the server's description, and parse errors show a fixed message.
 */
package com.prilalix.index.helppay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class CreateOrderListener implements Response.Listener<String> {
    final HelpRepayMoneyActivity activity;
    
    CreateOrderListener (HelpRepayMoneyActivity mActivity) {
        this.activity = mActivity;
    }
    
    public void handleResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("netHRCreateOrder response：" + response);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("结果")) {
                    String resCode = jsonObject.getString("结果");
                    if ("1".equals(resCode)) {
                        activity.openBindResult();
                    } else if ("10".equals(resCode)) {
                        JSONArray resultList = jsonObject.getJSONArray("结果集");
                        activity.showFee(resultList);
                    } else {
                        String msgDesc = jsonObject.getString("结果描述");
                        activity.showMessage(msgDesc);
                    }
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

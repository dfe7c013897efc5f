/*
 * Parses the transfer reply as JSON after hiding the progress dialog. A reply with the "结果" key
 * goes to handleTransOrder tagged "transfer"; otherwise its "结果描述" is shown.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;

import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class InputPasswordTransferResponseListener implements Response.Listener<String> {
    final InputPasswordActivity activity;
    
    InputPasswordTransferResponseListener(InputPasswordActivity activity) {
        this.activity = activity;
    }
    
    public void handleResponse(String response) {
        DialogUtils.dismissProgress();
        if (response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.has("结果")) {
                	// Only the presence of the key is checked, not its value, so every value of
                	// "结果" reaches handleTransOrder.
                	activity.handleTransOrder("transfer", jsonObj);
                } else {
                    activity.showError(jsonObj.getString("结果描述"));
                }
            
            } catch (Exception e) {
                e.printStackTrace();
                activity.showError("数据异常");
            }
        }
    }
    
    @Override
    public void onResponse(String response) {
    	handleResponse(response);
    }
}

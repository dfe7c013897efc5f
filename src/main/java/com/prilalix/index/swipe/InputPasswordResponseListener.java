/*
 * Volley success listener that hides the progress dialog and parses the body as JSON. It hands any
 * object containing the "结果" key to the activity's handleOrderResult; other objects show their
 * "结果描述" text as an error.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;

import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class InputPasswordResponseListener implements Response.Listener<String> {
    final InputPasswordActivity activity;
    
    InputPasswordResponseListener(InputPasswordActivity activity) {
        this.activity = activity;
    }
    
    public void handleResponse(String response) {
        DialogUtils.dismissProgress();
        // A null body only dismisses the dialog. Parse errors, or a reply missing both keys, end
        // in the generic data-error message.
        if (response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.has("结果")) {
                	activity.handleOrderResult(jsonObj);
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

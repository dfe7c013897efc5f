/*
 * Handles the SlectSnActivtiy reply. After dismissing progress and logging the body, a "结果" of "1"
 * stores the driver types from the JSON and refreshes the views; any other reply shows "结果描述" if
 * it is present.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class SlectSnResponseListener implements Response.Listener<String> {
    final SlectSnActivtiy activity;
    
    SlectSnResponseListener(SlectSnActivtiy activity) {
        this.activity = activity;
    }

    public void handleResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("response：" + response);
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.has("结果")
                        && "1".equals(obj.getString("结果"))) {

                    // saveDriverTypes runs before refreshViews so the refreshed views read the
                    // newly saved list.
                    activity.saveDriverTypes(obj);
                    activity.refreshViews();
                } else if (obj.has("结果描述")) {
                    // This is reached only for a failed reply that has "结果描述"; a failed reply
                    // without it shows nothing.
                    activity.showErrorDialog(obj.getString("结果描述"));
                }

            } catch (Exception e) {
            	e.printStackTrace();
                activity.showErrorDialog("数据异常");
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }
}

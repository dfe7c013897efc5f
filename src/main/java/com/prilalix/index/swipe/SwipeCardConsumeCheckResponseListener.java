/*
 * Handles the consume-check reply. After dismissing progress and logging, a "结果" of "1" saves the
 * driver list from the JSON and posts message 34 to activity.handler; otherwise "结果描述" is shown
 * when present.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class SwipeCardConsumeCheckResponseListener  implements Response.Listener<String> {
    final SwipeCardActivity activity;
    
    SwipeCardConsumeCheckResponseListener(SwipeCardActivity activity) {
        this.activity = activity;
    }

    public void handleResponse(String response) {
        if (this != null) {
        	DialogUtils.dismissProgress();
            CommonUtils.logMessage("response：" + response);
            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("结果")
                            && "1".equals(obj.getString("结果"))) {
                        
                    	// The list is saved before message 34 is posted, so whatever handles that
                    	// message can read it.
                    	activity.saveDriverList(obj);
                        
                        activity.handler.sendEmptyMessage(34);
                        
                    } else if (obj.has("结果描述")) {
                        // A failed reply lacking "结果描述" produces no message at all, and no failure
                        // path here posts to the handler.
                        activity.showError(obj.getString("结果描述"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.showError("数据异常");
                }
            }
        }
    }

    @Override
    public void onResponse(String response) {
    	handleResponse(response);
    }
}

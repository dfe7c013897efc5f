/*
 * Routes the card-check reply by its "结果" value. "1" moves on through toInputPassword; "2" stores
 * a fee and a question list on the activity and calls loadQuestion; anything else posts message 3
 * to activity.handler. Replies without "结果", and unparsable bodies, show an error before posting
 * the same message 3.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class SwipeCardCheckResponseListener implements Response.Listener<String> {
    final SwipeCardActivity activity;
    
    SwipeCardCheckResponseListener(SwipeCardActivity activity) {
        this.activity = activity;
    }

    public void handleResponse(String response) {
    	DialogUtils.dismissProgress();
        CommonUtils.logMessage("response：" + response);
        // A null body only closes the dialog and logs; nothing is posted to the handler.
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.has("结果")) {
                    if ("1".equals(obj.getString("结果"))) {
                    	activity.toInputPassword();
                    } else if ("2".equals(obj.getString("结果"))) {
                        CommonUtils.logMessage("需要弹框");
                        // fee and questions are set before loadQuestion so that it reads this
                        // reply's values. questions is reset to an empty array first, so a reply
                        // lacking "problem_list" never leaves the previous list in place.
                        activity.fee = CommonUtils.getJsonStringLower(obj, "answer_data_输出");
                        activity.questions = new JSONArray();
                        if (obj.has("problem_list")) {
                        	activity.questions = obj
                            .getJSONArray("problem_list");
                        }
                   
                        activity.loadQuestion();
                    } else {
                        CommonUtils.logMessage("失败 重启刷卡线程");
                        activity.handler.sendEmptyMessage(3);
                    }
                } else {
                	activity.showError(obj
                          .getString("结果描述"));
                	activity.handler.sendEmptyMessage(3);
                }

            } catch (Exception e) {
                e.printStackTrace();
                activity.showError("数据异常");
                activity.handler.sendEmptyMessage(3);
            }
        }
    }

    @Override
    public void onResponse(String response) {
        handleResponse(response);
    }
}

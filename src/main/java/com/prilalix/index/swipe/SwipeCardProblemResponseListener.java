/*
 * Handles the reply to the problem request with the same three-way split on "结果" as the card-check
 * reply. "1" goes to toInputPassword; "2" reloads fee and questions and calls loadQuestion again;
 * other values post message 3. A missing "结果" or a parse failure shows an error and posts message
 * 3.
 */
package com.prilalix.index.swipe;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class SwipeCardProblemResponseListener implements Response.Listener<String> {
    final SwipeCardActivity activity;
    
    SwipeCardProblemResponseListener(SwipeCardActivity activity) {
        this.activity = activity;
    }

    public void handleResponse(String response) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("response：" + response);
        // With a null body the dialog is closed and the body logged, but the handler gets no
        // message.
        if (response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.has("结果")) {
                    if ("1".equals(obj.getString("结果"))) {
                    	activity.toInputPassword();
                    } else if ("2".equals(obj.getString("结果"))) {
                        CommonUtils.logMessage("需要弹框");
                        // fee is read through getJsonStringLower, and questions is reset to an
                        // empty array before the optional "problem_list" overwrite, so
                        // loadQuestion only ever sees this reply's data.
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

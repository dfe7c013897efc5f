/*
 * Parses the payment-status reply on the QR pay screen and decides whether polling goes on. It
 * shares the polling flag with PayStatusPollThread. A paid result leaves the screen, while every
 * other outcome sets polling back to true and calls startPayLoading.
 */
package com.prilalix.index.qrcpay;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 查询支付结果请求监听器
 */
class PayStatusListener implements Response.Listener {

    final QRCodePayActivity2 activity;

    PayStatusListener(QRCodePayActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object pResponse) {
        parsePayStatus((String) pResponse);
    }

    /**
     * A "结果" of "1" leaves for the master-pay screen, or just finishes when cancelOnExit is set. A
     * value of "0" shows "结果描述" and resumes polling. Any other value, a missing key or bad JSON
     * also resumes polling.
     */
    public void parsePayStatus(String pResponse) {
        CommonUtils.logMessage("response：" + pResponse);
        DialogUtils.dismissProgress();
        // paid is the only thing that keeps polling from resuming. It is set before the screen is
        // left, so the check at the end does not restart the loader.
        boolean paid = false;
        if (pResponse != null && !"".equals(pResponse)) {
            JSONObject json = null;
            try {
                json = new JSONObject(pResponse);
                if (json.has("结果")) {
                    if ("1".equals(json.getString("结果"))) {
                        paid = true;
                        if (activity.cancelOnExit) {
                            activity.finish();
                        } else {
                            Intent intent = new Intent(activity, QRCMasterPayActivity.class);
                            intent.putExtra("amount", activity.amount);
                            intent.putExtra(Constants.typePayKey, activity.payType);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } else if ("0".equals(json.getString("结果"))) {
                        // The toast shows the server's description, but the order still counts as
                        // unpaid and polling restarts below.
                        Toast.makeText(activity, json.getString("结果描述"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null or empty body also arrives here with paid false, so polling resumes for it too.
        if (!paid) {
            activity.polling = true;
            activity.startPayLoading();
        }
    }

}

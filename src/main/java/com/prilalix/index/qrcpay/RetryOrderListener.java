/*
 * Parses the reply to a repeated order request on the QR pay screen. Result "1" stores the new
 * order number and url, posts message 0 to draw the QR code and start polling, and then sets
 * qrBusy. Every other outcome clears qrBusy, reads an error text where it can, and posts message 3
 * for the error image and dialog.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 生成二维码相关请求监听器
 */
class RetryOrderListener implements Response.Listener {

    final QRCodePayActivity2 activity;

    RetryOrderListener(QRCodePayActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object pResponse) {
        parseRetryOrderResponse((String) pResponse);
    }

    public void parseRetryOrderResponse(String pResponse) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("response：" + pResponse);
        // A null or empty body only dismisses the dialog, with no message posted and qrBusy
        // unchanged.
        if (pResponse != null && !"".equals(pResponse)) {
            JSONObject json = null;
            try {
                json = new JSONObject(pResponse);
                // Without "结果" the text comes from "错误". A missing "错误" makes getString throw into
                // the catch below.
                if (json.has("结果")) {
                    if ("1".equals(json.getString("结果"))) {
                        activity.tradeNo = json.getString("订单号");
                        activity.qrContent = json.getString("url");
                        activity.payHandler.sendEmptyMessage(0);

                        activity.qrBusy = true;
                    } else if ("-1".equals(json.getString("结果"))) {
                        activity.qrBusy = false;
                        activity.errorMessage = json.getString("结果描述");
                        activity.payHandler.sendEmptyMessage(3);
                    } else {
                        activity.qrBusy = false;
                        activity.errorMessage = json.getString("结果描述");
                        activity.payHandler.sendEmptyMessage(3);
                    }
                } else {
                    activity.qrBusy = false;
                    activity.errorMessage = json.getString("错误");
                    activity.payHandler.sendEmptyMessage(3);
                }
            } catch (JSONException e) {
                // errorMessage is left as before here, so message 3 shows the previous text, or no
                // dialog when it is empty.
                e.printStackTrace();
                activity.qrBusy = false;
                activity.payHandler.sendEmptyMessage(3);
            }
        }
    }

}

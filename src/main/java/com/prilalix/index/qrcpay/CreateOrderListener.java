/*
 * Parses the order-creation reply for the QR pay screen. A "结果" of "1" stores the order number and
 * url on the activity and posts message 0, which draws the QR code and starts polling. Every other
 * outcome clears qrBusy, stores an error text where one can be read, and posts message 3 for the
 * error image and dialog.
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
class CreateOrderListener implements Response.Listener {

    final QRCodePayActivity2 activity;

    CreateOrderListener(QRCodePayActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object pResponse) {
        parseCreateOrderResponse((String) pResponse);
    }

    public void parseCreateOrderResponse(String pResponse) {
        DialogUtils.dismissProgress();
        CommonUtils.logMessage("response：" + pResponse);
        // A null or empty body only dismisses the dialog: no message is posted and qrBusy keeps
        // its old value.
        if (pResponse != null && !"".equals(pResponse)) {
            JSONObject json = null;
            try {
                json = new JSONObject(pResponse);
                // Without "结果" the error text comes from "错误". If that key is missing too,
                // getString throws and the catch below handles it.
                if (json.has("结果")) {
                    if ("1".equals(json.getString("结果"))) {
                        activity.tradeNo = json.getString("订单号");
                        activity.qrContent = json.getString("url");

                        // PayHandler answers message 0 by calling renderQrCode and then
                        // startPayLoading.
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
                // errorMessage is not set here, so the dialog for message 3 shows whatever text
                // was stored before, or none if that is empty.
                e.printStackTrace();
                activity.qrBusy = false;
                activity.payHandler.sendEmptyMessage(3);
            }
        }
    }

}

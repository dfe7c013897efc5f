/*
 * When the order-creation request fails, closes the progress dialog, stores a fixed error text,
 * clears qrBusy and posts message 3 to the pay handler.
 */
package com.prilalix.index.qrcpay;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

class CreateOrderErrorListener implements Response.ErrorListener {

    final QRCodePayActivity2 activity;

    CreateOrderErrorListener(QRCodePayActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError pError) {
        DialogUtils.dismissProgress();
        activity.errorMessage = "数据异常！";
        activity.qrBusy = false;
        // Message 3 makes PayHandler show the error QR image and this text in a dialog.
        activity.payHandler.sendEmptyMessage(3);
    }

}

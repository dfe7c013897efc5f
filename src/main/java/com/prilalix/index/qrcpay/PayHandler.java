/*
 * Runs UI steps for the QR pay screen, driven by message codes from the order listeners and the
 * poll thread. Code 0 draws the QR code and starts polling. Codes 1 and 3 show the stored error
 * text. Codes 2 and 4 stop polling and open the result screen with "suc" or "fail", then finish.
 */
package com.prilalix.index.qrcpay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.net.dacaishen.R;

class PayHandler extends Handler {

    final QRCodePayActivity2 activity;

    PayHandler(QRCodePayActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.renderQrCode();
                activity.startPayLoading();
                break;
            case 1:
                // An empty errorMessage shows no dialog. The poll thread sends code 1 on any pass
                // where there is no network.
                if (!"".equals(activity.errorMessage)) {
                    activity.showErrorDialog(activity.errorMessage);
                }
                break;
            case 2:
                activity.saveLastPayType();
                // Clearing polling lets PayStatusPollThread leave its loop once its current sleep
                // ends.
                activity.polling = false;
                Intent intent2 = new Intent(activity, QRCodePaySucActivity2.class);
                intent2.putExtra("amount", activity.amount);
                intent2.putExtra("result", "suc");
                activity.startActivity(intent2);
                activity.finish();
                break;
            case 3:
                // The error drawable replaces the QR image even when no error text is stored.
                activity.qrCodeView.setImageResource(R.drawable.qr_code_error);
                if (!"".equals(activity.errorMessage)) {
                    activity.showErrorDialog(activity.errorMessage);
                }
                break;
            case 4:
                // Unlike code 2, the failure path does not call saveLastPayType.
                activity.polling = false;
                Intent intent3 = new Intent(activity, QRCodePaySucActivity2.class);
                intent3.putExtra("amount", activity.amount);
                intent3.putExtra("result", "fail");
                activity.startActivity(intent3);
                activity.finish();
                break;
        }
    }
}

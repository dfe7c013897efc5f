/*
 * Runs MSFQRCodePayActivity's UI steps on the main thread for codes sent by its listeners and
 * QrPollThread: 0 draws the code and starts polling, 1 shows errorMessage, 3 also swaps in the
 * error image, and 2 or 4 stop polling and open the result screen as success or failure.
 */
package com.prilalix.index.msfpay;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.net.dacaishen.R;

class QrActivityHandler extends Handler {
	final MSFQRCodePayActivity activity;

	QrActivityHandler(MSFQRCodePayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				activity.showQrCode();
				activity.startPolling();
				break;
			case 1:
				if(!"".equals(activity.errorMessage)){
					activity.showMessage(activity.errorMessage);
				}
				break;
			case 2:
				// active goes false before finish so poll threads end; the "result" extra is "suc"
				// here and "fail" under code 4.
				activity.active = false;
				Intent paySuccessIntent = new Intent(activity, MSFQRCodePaySucActivity.class);
				paySuccessIntent.putExtra("amount", activity.amount);
				paySuccessIntent.putExtra("result", "suc");
				activity.startActivity(paySuccessIntent);
				activity.finish();
				break;
			case 3:
				activity.qrImage.setImageResource(R.drawable.qr_code_error);
				if(!"".equals(activity.errorMessage)){
					activity.showMessage(activity.errorMessage);
				}
				break;
			case 4:
				activity.active = false;
				Intent payfailIntent = new Intent(activity, MSFQRCodePaySucActivity.class);
				payfailIntent.putExtra("amount", activity.amount);
				payfailIntent.putExtra("result", "fail");
				activity.startActivity(payfailIntent);
				activity.finish();
				break;
		}
    }
	
}

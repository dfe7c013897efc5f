package com.prilalix.index.swipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

/**
 * The receipt printer's messages on the success screen (BluetoothPrinter's codes): 0 connected,
 * 1 connecting failed, 2 not connected, 3 writing failed, 4 printer address set; 5 the slip is
 * printing, 6 printing and submitting are done, which leads back home.
 */
class PrintMessageHandler extends Handler {

	final ConsumeSucRsultActivity activity;

	PrintMessageHandler(ConsumeSucRsultActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		CommonUtils.logMessage("print msg.what:" + msg.what);
		switch (msg.what) {
		case 1:
			DialogUtils.dismissProgress();
			DialogUtils.showAlert(activity, "提示", "打印机连接失败", "确定", null, new InputPasswordCallback(this), true);
			break;
		case 2:
		case 3:
			DialogUtils.dismissProgress();
			DialogUtils.showAlert(activity, "提示", "打印机未连接，小票未打印", "确定", null,
					new SwipeCardNoOpCallback(this), true);
			break;
		case 5:
			DialogUtils.showProgress(activity, "正在打印小票");
			break;
		case 6:
			DialogUtils.dismissProgress();
			activity.returnToIndex();
			break;
		default:
			break;
		}
	}
}

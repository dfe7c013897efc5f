/*
 * Turns numeric status codes from the card-reader driver into updates on SwipeCardActivity: device
 * detection, insert prompt, failure, data-receive progress, status polling, driver-type setup, key
 * request and driver re-init. Codes 2 and 4 share one rule for whether the reader counts as ready,
 * and both then start the driver's reader thread. Unknown codes are ignored.
 */
package com.prilalix.index.swipe;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.net.dacaishen.R;

import com.prilalix.common.receiver.PhoneStatReceiver;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

/**
 * 刷卡流程使用的 Handler 处理器。
 * 
 */
class SwipeCardHandler extends Handler {

	final SwipeCardActivity activity;

	SwipeCardHandler(SwipeCardActivity owner, Looper looper) {
		super(looper);
		this.activity = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		CommonUtils.logMessage("msg.what:" + msg.what);
		switch (msg.what) {
		case 1:
			// 开始检测设备
			CommonUtils.logMessage("正在检测设备...");
			activity.onDriverStatus(false, 1);
			break;
		case 4:
			CommonUtils.logMessage("4444444");
			// Ready is true on the first swipe; on later swipes the reader is ready only while the
			// driver is not receiving data, e.g. first swipe false and receiving true gives false.
			if (activity.driver.isFirstBrush()) {
				activity.onDriverStatus(true, 4);
			} else {// 不是第一次刷卡
				if (activity.driver.isOnReceiveData()) {
					activity.onDriverStatus(false, 4);
				} else {
					activity.onDriverStatus(true, 4);
				}
			}
			activity.driver.startAdxThread();
			break;
		case 13:
			// 设备检测失败
			CommonUtils.logMessage("13 13 13 13");
			activity.showToast("刷卡器检测失败，请重新插拨，或更换电池");

			// The failure alert is skipped while the phone is ringing, but the toast and status
			// update still happen.
			if (!PhoneStatReceiver.ringing) {
				String title = activity.getResources().getString(R.string.qd_elfmsg7);
				String message = activity.getResources().getString(R.string.qd_elfmsg8);
				DialogUtils.showAlert(activity, title, message, "确认", null, (com.prilalix.xqd.common.callback.ResultCallback) null, true);
			}
			activity.onDriverStatus(false, 13);
			break;
		case 0:
			CommonUtils.logMessage("请插入设备");
			activity.onDriverStatus(false, 0);
			break;
		case -1:
			// -1表示刷卡失败和需要关掉对话框,防止快速拔插设备,弹框无法关闭问题。
			CommonUtils.logMessage("刷卡失败 需要关对话框 防止快速拔插设备  弹出框无法关闭问题。");
			// -1 reports status 0, the same as "insert device", so the screen goes back to the
			// no-device state.
			activity.onDriverStatus(false, 0);
			break;
		case 14:
			CommonUtils.logMessage("开始接收数据");
			DialogUtils.showProgress(activity, "正在接收数据，请稍候");
			break;
		case 15:
			CommonUtils.logMessage("数据接收完成");
			DialogUtils.dismissProgress();
			break;
		case 3:// 获取status
			CommonUtils.logMessage("333333");
			activity.driver.getAdxStatus();
			break;
		case 2:
			CommonUtils.logMessage("小精灵检测正常请匀速刷卡");
			CommonUtils.logMessage("小精灵检测正常请匀速刷卡" + activity.driver.isOnReceiveData());
			if (activity.driver.isFirstBrush()) {
				activity.onDriverStatus(true, 2);
			} else {// 不是第一次刷卡
				if (activity.driver.isOnReceiveData()) {
					activity.onDriverStatus(false, 2);
				} else {
					activity.onDriverStatus(true, 2);
				}
			}
			activity.driver.startAdxThread();
			break;
		case -21:
			CommonUtils.logMessage("无法对应驱动");
			activity.showToast("无法对应驱动");
			activity.driver.stopAdxThread();
			break;
		case 34:
			// The driver type is refreshed first, and initADX runs only if the driver is not yet
			// initialised, so a repeated 34 does not init it twice.
			activity.refreshAdxType();

			if (!activity.driver.isInitADX())
				activity.driver.initADX();
			break;
		case 12:
			CommonUtils.logMessage("联网取公，私钥");
			// Uses elfinNum, trackData and pendingNum as they stand when the message is handled.
			activity.requestCardQuery(activity.elfinNum, activity.trackData,
					activity.pendingNum);
			break;
		case 300:// 关闭进度条
			DialogUtils.dismissProgress();

			activity.initDriver(false);// 初始化
			break;
		default:
			break;
		}
	}
}

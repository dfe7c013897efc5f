/*
 * Main-thread handler that maps message codes to card-reader commands on the activity's shared
 * static audioLib. Codes 10 to 14 act only while the headset is plugged in and the reader exists;
 * 15 stops and clears the reader, 16 resets activity state, and 100 reinitializes audio.
 */
package com.prilalix.index.mispro;

import android.os.Handler;
import android.os.Message;

class SwipeCardHandler extends Handler {
	
	final MISProSwipeCardActivity activity;

	SwipeCardHandler(MISProSwipeCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 10:
			if (activity.headsetPlugged && MISProSwipeCardActivity.audioLib != null) {
				MISProSwipeCardActivity.audioLib.cmdDetectBattery();
			}
			break;
		case 11:
			if (activity.headsetPlugged && MISProSwipeCardActivity.audioLib != null) {
				MISProSwipeCardActivity.audioLib.cmdGetTerminalSN();
			}
			break;
		case 12:
			if (activity.headsetPlugged && MISProSwipeCardActivity.audioLib != null) {
				// Code 12 sends the "31" track command and then falls into case 13, so one message
				// sends both commands in that order.
				activity.sendGetTrackCommand("31", null, -1L);
			}
			// 无 break，继续执行 case 13
		case 13:
			// 刷卡
			if (activity.headsetPlugged && MISProSwipeCardActivity.audioLib != null) {
				activity.sendGetTrackCommand("00", activity.payMoney, -1L);
			}
			break;
		case 14:
			// 取消
			if (activity.headsetPlugged && MISProSwipeCardActivity.audioLib != null) {
				MISProSwipeCardActivity.audioLib.cmdGiveUpAction();
			}
			break;
		// Because audioLib is static, only the activity that is its context may stop and clear it.
		case 15:
			// 停止音频并释放
			if (MISProSwipeCardActivity.audioLib != null
					&& MISProSwipeCardActivity.audioLib.context == activity) {
				// After this release, codes 10 to 14 check audioLib for null before using it.
				MISProSwipeCardActivity.audioLib.audioStop();
				MISProSwipeCardActivity.audioLib = null;
			}
			break;
		case 16:
			activity.resetState();
			break;
		case 100:
			if (activity.headsetPlugged) {
				activity.sendAudioInitial2();
			}
			break;
		default:
			break;
		}
	}
}

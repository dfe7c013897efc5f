/*
 * Runs on the given Looper and turns upload result codes into actions on ReadyVieoActivity,
 * closing the progress dialog first for every message. Code 2 finishes with the upload result, 3
 * shows 视频上传失败, -1 shows msg.obj, and any other code only closes the dialog.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.common.util.DialogUtils;

class UploadHandler extends Handler {

	final ReadyVieoActivity outer;

	UploadHandler(ReadyVieoActivity readyvieoactivity, Looper looper) {

		super(looper);
		outer = readyvieoactivity;
	}

	@Override
	public void handleMessage(Message msg) {
		DialogUtils.dismissProgress();
		switch (msg.what) {
			case 2:
				outer.finishWithUploadResult();
				break;

			case -1:
				// Code -1 expects a String in obj; a null obj shows nothing.
				if (msg.obj != null) {
					String messageStr = (String) msg.obj;

					// 信息提示
					outer.showMessage(messageStr);
				}
				break;

			case 3:
				// 错误信息
				outer.showMessage("视频上传失败");

				break;
			default:
				break;
		}
	}
}

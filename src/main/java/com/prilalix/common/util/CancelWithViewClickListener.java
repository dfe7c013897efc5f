/*
 * Negative-button listener for showAlertWithViewAndHelp: it cancels the dialog first, then reports
 * onFailure to the callback when one was given, so a null callback just closes it.
 */
package com.prilalix.common.util;

import android.content.DialogInterface;

import com.prilalix.xqd.common.callback.ResultCallback;

/**
 * 提示框取消按钮点击事件
 */
final class CancelWithViewClickListener implements DialogInterface.OnClickListener {
	
	final ResultCallback callback;   //  回调
	
	CancelWithViewClickListener(final ResultCallback callback) {
		this.callback = callback;
		
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		if (callback != null) {
			callback.onFailure();
		}
		
	}
}

/*
 * Positive-button listener that showAlert attaches: it only calls onSuccess on a non-null callback
 * and leaves the AlertDialog to close itself after the button click.
 */
package com.prilalix.common.util;

import android.content.DialogInterface;

import com.prilalix.xqd.common.callback.ResultCallback;

/**
 * 提示框确定按钮点击事件监听器
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {

	final ResultCallback callback;
	
	ConfirmClickListener(final ResultCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			callback.onSuccess();
		}
	}
}

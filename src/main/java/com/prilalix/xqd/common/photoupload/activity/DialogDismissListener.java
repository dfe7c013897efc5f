/*
 * Click listener that closes the activity's preview dialog.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.view.View;

/**
 * 点击后关闭对话框的响应侦听器。<br/><br/>
 */
class DialogDismissListener implements View.OnClickListener{
	
	final PhotoActivityV2 activity;
	
	DialogDismissListener(PhotoActivityV2 activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// The checks let the click do nothing when no preview dialog exists or it is already
		// closed.
		if(activity.previewDialog != null && activity.previewDialog.isShowing()) {
			activity.previewDialog.dismiss();
		}
		
	}

}

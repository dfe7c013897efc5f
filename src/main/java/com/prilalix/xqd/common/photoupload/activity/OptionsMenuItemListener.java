/*
 * Options menu listener that asks the activity to show its clear confirmation.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.view.MenuItem;

/**
 * 选项菜单项被点击后的响应侦听器。<br/><br/>
 */
class OptionsMenuItemListener implements MenuItem.OnMenuItemClickListener{
	
	final PhotoActivityV2 activity;
	
	OptionsMenuItemListener(PhotoActivityV2 activity){
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.showClearConfirm();
		// Returns true to mark the click as handled.
		return true;
	}

}

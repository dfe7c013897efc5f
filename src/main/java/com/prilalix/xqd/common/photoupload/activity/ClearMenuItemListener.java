/*
 * Menu click listener on the preview screen that opens the delete confirmation for the shown
 * photo.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.view.MenuItem;

/**
 * 清空操作被点击的响应侦听器。<br/><br/>
 */
class ClearMenuItemListener implements MenuItem.OnMenuItemClickListener{
	
	final PhotoUploadPrieviewActivity activity;
	
	ClearMenuItemListener(PhotoUploadPrieviewActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		activity.confirmDelete();
		// Returning true marks the click as consumed, so the menu system does no further handling.
		return true;
	}

}

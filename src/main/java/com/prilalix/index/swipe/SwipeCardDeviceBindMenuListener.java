/*
 * Menu-item listener that opens DeviceBindSwitchActivity for a result with request code 0, passing
 * the type "elf", the activity's elfinNum and requestType as extras; returning true marks the
 * click as consumed.
 */
package com.prilalix.index.swipe;

import android.content.Intent;
import android.view.MenuItem;

import com.prilalix.userinfo.ui.DeviceBindSwitchActivity;

class SwipeCardDeviceBindMenuListener implements MenuItem.OnMenuItemClickListener {
	
	final SwipeCardActivity activity;
	
	SwipeCardDeviceBindMenuListener(SwipeCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent deviceIntent = new Intent(activity, DeviceBindSwitchActivity.class);
		deviceIntent.putExtra("type", "elf");
		deviceIntent.putExtra("number", activity.elfinNum);
		deviceIntent.putExtra("reqType", activity.requestType);
		activity.startActivityForResult(deviceIntent, 0);
		return true;
	}
}

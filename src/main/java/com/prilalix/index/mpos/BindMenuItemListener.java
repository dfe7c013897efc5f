/*
 * Opens the device bind-switch screen when the menu item is tapped, passing the type "mpos" and
 * the activity's current serial number and request type as extras.
 */
package com.prilalix.index.mpos;

import android.content.Intent;
import android.view.MenuItem;

import com.prilalix.userinfo.ui.DeviceBindSwitchActivity;

class BindMenuItemListener implements android.view.MenuItem.OnMenuItemClickListener {
	
	MposConnectActivity activity;

	BindMenuItemListener(MposConnectActivity activity) {

		super();
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent(activity, DeviceBindSwitchActivity.class);
		intent.putExtra("type", "mpos");
		intent.putExtra("number", activity.currentSn);
		intent.putExtra("reqType", activity.reqType);
		// Request code 0 sends the reply to the activity's onActivityResult, and returning true
		// marks the click as handled.
		activity.startActivityForResult(intent, 0);
		return true;
	}
}

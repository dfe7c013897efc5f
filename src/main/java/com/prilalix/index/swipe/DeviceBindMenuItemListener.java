package com.prilalix.index.swipe;

import android.content.Intent;
import android.view.MenuItem;

import com.prilalix.userinfo.ui.DeviceBindSwitchActivity;

/**
 * The amount screen's "切换设备": opens the device switch for request code 0, whose result may
 * close the amount screen (isNeedFinish).
 */
class DeviceBindMenuItemListener implements MenuItem.OnMenuItemClickListener {

	final InpuntAmountActivity activity;

	DeviceBindMenuItemListener(InpuntAmountActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = new Intent(activity, DeviceBindSwitchActivity.class);
		intent.putExtra("reqType", 601);
		activity.startActivityForResult(intent, 0);
		return true;
	}
}

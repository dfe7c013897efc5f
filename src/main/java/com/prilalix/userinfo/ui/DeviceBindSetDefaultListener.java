/*
 * Makes a device the default: it stores "type,params" under a preference key built from a string
 * resource plus the activity's userCode, refreshes the device list, then closes the dialog.
 */
package com.prilalix.userinfo.ui;

import android.view.View;

import com.prilalix.common.util.PrefsUtils;

import cn.net.dacaishen.R;

class DeviceBindSetDefaultListener implements View.OnClickListener {
	
	final DeviceBindSettingsClickListener parent;
	
	DeviceBindSetDefaultListener(DeviceBindSettingsClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(View v) {
		PrefsUtils.putStringPref(parent.activity, parent.activity.getString(R.string.bind_deivce_default) + parent.activity.userCode, parent.deviceType + "," + parent.params);
		parent.activity.refreshDeviceList();
		parent.dialog.cancel();
	}
	
}

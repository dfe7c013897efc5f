package com.prilalix.userinfo.ui;

import android.view.View;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;

/**
 * Row click on the device switch list; each row carries its own device id and name.
 */
class DeviceBindSwitchClickListener implements View.OnClickListener {
    final String deviceId;

    final String deviceName;

    final DeviceBindSwitchActivity activity;

    DeviceBindSwitchClickListener(DeviceBindSwitchActivity deviceBindSwitchActivity, String str, String str2) {
        this.activity = deviceBindSwitchActivity;
        this.deviceId = str;
        this.deviceName = str2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Tapping the current device only finishes the screen. Otherwise the new default is saved
        // and mirrored into the activity, and returnSelectedDevice runs before finish.
        if (!this.deviceId.equals(this.activity.defaultDeviceNumber)) {
            // Stored as "name,id", for example name "A" and id "123" become "A,123".
            PrefsUtils.putStringPref(this.activity, this.activity.getString(R.string.bind_deivce_default) + this.activity.userCode, this.deviceName + "," + this.deviceId);
            this.activity.defaultDevice = this.deviceName + "," + this.deviceId;
            this.activity.defaultDeviceType = this.deviceName;
            this.activity.defaultDeviceNumber = this.deviceId;
            this.activity.returnSelectedDevice();
        }
        this.activity.finish();
    }
}

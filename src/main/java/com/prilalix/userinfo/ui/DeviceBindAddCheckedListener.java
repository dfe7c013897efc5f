/*
 * Saves the state of a checkbox to preferences under the key read from the bind_deivce_add_dialog
 * string resource, with the value inverted.
 */
package com.prilalix.userinfo.ui;

import android.util.Log;
import android.widget.CompoundButton;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;

class DeviceBindAddCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final DeviceBindAddActivity activity;

    DeviceBindAddCheckedListener(DeviceBindAddActivity deviceBindAddActivity) {
        this.activity = deviceBindAddActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Log.i("haha", "isChecked：" + z);
        // The stored flag is the opposite of isChecked: z = true writes false and z = false writes
        // true. Each change is also logged.
        if (z) {
            PrefsUtils.putBooleanPref(this.activity.getActivity(), this.activity.getString(R.string.bind_deivce_add_dialog), false);
        } else {
            PrefsUtils.putBooleanPref(this.activity.getActivity(), this.activity.getString(R.string.bind_deivce_add_dialog), true);
        }
    }
}

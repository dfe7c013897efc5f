/*
 * Copies a checkbox's new state onto the activity's trackToggle and tells gestureLockManager
 * whether to show the gesture trace, so the two stay in step.
 */
package com.prilalix.userinfo.ui;

import android.widget.CompoundButton;

class GestureCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final SettingGustureLockActivity activity;

    GestureCheckedListener(SettingGustureLockActivity activity){
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.trackToggle.setChecked(isChecked);
        activity.gestureLockManager.setTraceShow(isChecked);
    }

}

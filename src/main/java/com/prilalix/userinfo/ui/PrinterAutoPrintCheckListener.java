/*
 * Saves the auto-print checkbox choice for the current user. The preference key is the
 * bluetooth_print_auto_nonauto string plus userCode, and the value is the auto or non-auto string
 * resource, depending on the new checked state.
 */
package com.prilalix.userinfo.ui;

import android.widget.CompoundButton;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;

class PrinterAutoPrintCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final PrinterManagerActivtiy activity;

    PrinterAutoPrintCheckListener(PrinterManagerActivtiy printermanageractivtiy) {
      activity = printermanageractivtiy;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
      activity.autoPrintCheckBox.setChecked(flag);
      // For example, when user 42 checks the box, the device_auto string is stored under the key
      // string followed by 42.
      if (flag) {
        String s = activity.getString(R.string.bluetooth_print_auto_nonauto);
        PrefsUtils.putStringPref(activity.getApplicationContext(), (new StringBuilder()).append(s).append(activity.userCode).toString(),
                activity.getString(R.string.bluetooth_print_device_auto));
      } else {
        String s1 = activity.getString(R.string.bluetooth_print_auto_nonauto);
        PrefsUtils.putStringPref(activity.getApplicationContext(), (new StringBuilder()).append(s1).append(activity.userCode).toString(),
                activity.getString(R.string.bluetooth_print_device_non_auto));
      }
    }
}

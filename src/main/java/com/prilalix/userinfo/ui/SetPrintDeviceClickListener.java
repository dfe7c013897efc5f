/*
 * Makes the bonded device at its stored row index the print device through
 * PrinterManagerActivtiy.selectDevice, then closes the dialog shared with PrinterBondMenuListener.
 */
package com.prilalix.userinfo.ui;

import android.view.View;

// 设置为打印设备
class SetPrintDeviceClickListener implements View.OnClickListener {
    final PrinterBondMenuListener parent;
    final int position;

    SetPrintDeviceClickListener(PrinterBondMenuListener parent, int position){
        this.parent = parent;
        this.position = position;
    }
    
    @Override
    public void onClick(View v) {
        this.parent.activity.selectDevice(this.parent.bondedDevices, this.position);
        
        this.parent.dialog.dismiss();
    }

}

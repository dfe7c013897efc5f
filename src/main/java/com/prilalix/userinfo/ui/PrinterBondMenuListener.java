/*
 * Opens a settings dialog for a bonded Bluetooth printer row. The clicked view's id is taken as
 * the row's index into bondedDevices and passed to two child listeners: RemoveBondClickListener to
 * unpair the device and SetPrintDeviceClickListener to make it the print device. Both reach back
 * through this object for the activity, the two device lists and the shared dialog.
 */
package com.prilalix.userinfo.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.net.dacaishen.R;

import java.util.ArrayList;

class PrinterBondMenuListener implements View.OnClickListener {
    final PrinterManagerActivtiy activity;
    final ArrayList bondedDevices;
    final ArrayList unbondDevices;
    final Dialog dialog;

    PrinterBondMenuListener(PrinterManagerActivtiy activity, ArrayList list1, ArrayList list2, Dialog dialog){
        this.activity = activity;
        bondedDevices = list1;
        unbondDevices = list2;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v1) {
        // Row views must carry their list index as their id, because this value later indexes
        // bondedDevices.
        final int position = v1.getId();
        
        
        // 正在搜索设备, 则取消搜索
        if (activity.printerManager.isDiscovering()) {
            activity.printerManager.cancelDiscovery();
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View convertView = inflater.inflate(
                R.layout.dialog_bluetooth_print_bond_item, null);

        TextView canelPrintView = (TextView) convertView
                .findViewById(R.id.bluetooth_cancel_pair);
        TextView setPrintView = (TextView) convertView
                .findViewById(R.id.bluetooth_set_print_device);

        // 取消配对
        canelPrintView.setOnClickListener(new RemoveBondClickListener(this, position));

        // 设置为打印设备
        setPrintView.setOnClickListener(new SetPrintDeviceClickListener(this, position));


        // The same Dialog instance is reused for every row, so its content view is replaced on
        // each click.
        dialog.setContentView(convertView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle("设置");
        dialog.show();
    }

}

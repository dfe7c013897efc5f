/*
 * Starts pairing with a discovered Bluetooth device when its row is tapped. The view id is stored
 * in the activity's selectedIndex, discovery is cancelled, and BluetoothDevice.createBond is
 * invoked by reflection. PrinterHandler's pairing-done branch (7) reads the same selectedIndex to
 * save the default printer and move the device.
 */
package com.prilalix.userinfo.ui;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.Toast;

import com.prilalix.common.util.CommonUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

class UnbondDeviceClickListener implements View.OnClickListener {
    final PrinterManagerActivtiy activity;
    final ArrayList devices;

    UnbondDeviceClickListener(PrinterManagerActivtiy activity, ArrayList paramArrayList){
        this.activity = activity;
        this.devices = paramArrayList;
    }

    @Override
    public void onClick(View v) {
        CommonUtils.logMessage("UnbondDevice");

        // 点击的设备ID(index)
        activity.selectedIndex = v.getId();

        // 正在搜索设备, 则取消搜索
        if (activity.printerManager.isDiscovering()) {
            activity.printerManager.cancelDiscovery();
        }

        // 配对(通过反射)
        if (this.devices != null && activity.selectedIndex < this.devices.size()) {
            try {
                BluetoothDevice target = (BluetoothDevice) this.devices
                        .get(activity.selectedIndex);
                Method createBondMethod = BluetoothDevice.class
                        .getMethod("createBond");
                createBondMethod.invoke(target);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "配对失败",
                        Toast.LENGTH_SHORT).show();
            }
        } else{   
            Toast.makeText(activity, "配对失败",
                    Toast.LENGTH_SHORT).show();         
        }
    }

}

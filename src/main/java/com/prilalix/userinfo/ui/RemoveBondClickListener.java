/*
 * Unpairs the bonded Bluetooth device at a fixed row index by calling BluetoothDevice.removeBond
 * through reflection. On success it moves the device from bondedDevices to unbondDevices, picks a
 * new default printer or clears the saved one if the removed device was the default, and redraws
 * both lists. A false result or an exception shows a failure toast. The shared dialog is dismissed
 * in every case.
 */
package com.prilalix.userinfo.ui;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;

import java.lang.reflect.Method;

// 取消配对
class RemoveBondClickListener implements View.OnClickListener {
    final PrinterBondMenuListener parent;
    final int position;

    RemoveBondClickListener(PrinterBondMenuListener parent, int position){
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {
            Method removeBondMethod = BluetoothDevice.class.getMethod(
                    "removeBond");
            // invoke returns removeBond's result as a boxed Boolean; the if below unboxes it.
            Boolean returnValue = (Boolean) removeBondMethod
                    .invoke(this.parent.bondedDevices.get(this.position));
             
            Log.i("haha", "returnValue = " + returnValue);
            if (returnValue) {
                // 取消配对, 如果刚好设置为默认打印设备, 则删除默认设备信息
                if (((BluetoothDevice) this.parent.bondedDevices.get(this.position))
                        .getAddress().equals(
                                this.parent.activity.printerAddress)) {
                    
                    // 配对的设备只剩其一, 设置默认打印设备为空
                    if(this.parent.activity.bondedContainer
                            .getChildCount() == 1){

                        // 删除已保存的默认打印机地址
                        PrefsUtils.putStringPref(this.parent.activity,
                                this.parent.activity.getString(R.string.default_bluetooth_device)
                                + this.parent.activity.userCode,
                                "");

                    }
                    // 否则改选已配对列表中倒数第二个子视图对应的设备
                    else{
                        // With 3 rows, this takes the view at index 1 and passes its id to
                        // selectDevice as the new default; if that row is the one being removed,
                        // the last row is taken instead.
                        int nextTargetIndex = this.parent.activity.bondedContainer.getChildCount()-2;
                        if (this.parent.activity.bondedContainer.getChildAt(nextTargetIndex).getId() == this.position) {
                            nextTargetIndex++;
                        }
                        int nextTargetIndextId = this.parent.activity.bondedContainer
                                .getChildAt(nextTargetIndex).getId();
                        this.parent.activity.selectDevice(this.parent.bondedDevices, nextTargetIndextId);
                    }   
                }
                // Setting started makes PrinterHandler's cancel message (8) refresh the bond
                // status instead of reporting a bind failure.
                this.parent.activity.started = true;
                // 把选中的蓝牙添加到未配对列表
                this.parent.unbondDevices.add(this.parent.bondedDevices.get(this.position));
                // 移除选中的蓝牙, 更新列表
                this.parent.bondedDevices.remove(this.position);
                this.parent.activity.refreshBondedList();
                this.parent.activity.refreshUnbondedList();           

            } else {
                // A false result clears started, so a later cancel message shows a bind failure.
                this.parent.activity.started = false;
                Toast.makeText(this.parent.activity, "取消配对失败",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.parent.activity.started = false;
            Toast.makeText(this.parent.activity, "取消配对失败",
                    Toast.LENGTH_SHORT).show();
        }

 
        // Dismissal sits outside the try, so the menu closes whether unpairing succeeded or
        // failed.
        this.parent.dialog.dismiss();
    }
}

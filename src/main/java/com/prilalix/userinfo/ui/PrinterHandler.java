/*
 * Runs on the given Looper and turns numbered Bluetooth status messages into UI changes on
 * PrinterManagerActivtiy. The codes are search start (1), search end (2), unbonded-list refresh
 * (3), Bluetooth on (4), Bluetooth off (5), and pairing in progress (6), done (7) or cancelled
 * (8). It reads activity state shared with the click listeners, chiefly selectedIndex, which
 * UnbondDeviceClickListener sets before pairing, and started, which RemoveBondClickListener sets
 * after unpairing. Unknown codes are ignored.
 */
package com.prilalix.userinfo.ui;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;

import java.util.ArrayList;

// 蓝牙打印机状态消息处理器
class PrinterHandler extends Handler{
    final PrinterManagerActivtiy activity;

    PrinterHandler(PrinterManagerActivtiy activity, Looper looper){
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // 启动搜索状态, 显示动画
        case 1:
            activity.clickCount = 0;
            activity.printIcon
            .setBackgroundResource(R.drawable.print_device_serach_anim);
            // The cast succeeds only because print_device_serach_anim was set as the background
            // just before, so getBackground returns that AnimationDrawable.
            AnimationDrawable ad = (AnimationDrawable) activity.printIcon
            .getBackground();
            ad.start();

            activity.showToast("正在搜索设备...");
            activity.printStatusText.setText("正在搜索设备...");
            activity.unbondedTitle.setVisibility(View.VISIBLE);
            activity.unbondedContainer.setVisibility(View.VISIBLE);

            activity.searchButton.setText("取消搜索");
            break;
        // 设备搜索状态——结束
        case 2:
            // 搜索结束, 停止动画
            activity.searchButton
            .setText(activity.getString(R.string.btn_text_print_device_find_bluetooth));
            // Success or failure is judged by whether the unbonded container holds any child
            // views, not by a device count.
            if (activity.unbondedContainer.getChildCount() != 0) {
                activity.printIcon
                .setBackgroundResource(R.drawable.print_device_search_suc);
                activity.printStatusText.setText("搜到可用设备");
            } else {
                activity.printIcon
                .setBackgroundResource(R.drawable.print_device_search_fail);
                activity.printStatusText.setText("未搜到可用设备");
            }

            activity.updateUnbondedTitle();

            break;
        case 3:
            activity.refreshUnbondedList();
            break;
        case 4:
            CommonUtils.logMessage("打开蓝牙");
            // 刷新已配对列表
            activity.loadBondedDevices();
            activity.showToast("蓝牙已打开，可以开始扫描");
            break;
        case 5:
            activity.unbondedTitle.setVisibility(View.GONE);
            activity.unbondedContainer.setVisibility(View.GONE);
            CommonUtils.logMessage("关闭蓝牙");
            break;
        case 6:
            CommonUtils.logMessage("正在配对");
            // Search stays disabled while pairing and is re-enabled by code 7 or 8.
            activity.searchButton.setEnabled(false);
            activity.printIcon.setBackgroundResource(R.drawable.print_device_bind_anim);
            AnimationDrawable ad2 = (AnimationDrawable) activity.printIcon
            .getBackground();
            ad2.start();
            activity.printStatusText.setText("正在配对中..."); 
            break;
        case 7:
            CommonUtils.logMessage("配对完成");
            activity.searchButton.setEnabled(true);
            activity.printIcon.setBackgroundResource(R.drawable.print_device_bind_suc);
            activity.printStatusText.setText("绑定成功");
            ArrayList<BluetoothDevice> list = activity.printerManager
            .getFoundDevices();
            // 设置默认打印设备
            if (activity.selectedIndex != -1 && list.size() != 0){
                BluetoothDevice targetDevice = list
                        .get(activity.selectedIndex);

                // 先保存默认打印机信息
                activity.saveDefaultDevice(targetDevice);

                Toast.makeText(
                        activity,
                        "设备：" + list.get(activity.selectedIndex).getName()
                        + "完成配对", Toast.LENGTH_SHORT).show();

                // 把选中的蓝牙添加到已配对列表
                activity.printerManager.addBondedDevice(list
                        .get(activity.selectedIndex));

                // 移除选中的蓝牙, 更新列表和标题
                list.remove(activity.selectedIndex);
                // The device was removed from the list returned by getFoundDevices; both lists and
                // the unbonded title are then redrawn from the activity's state.
                activity.refreshBondedList();
                activity.refreshUnbondedList();      
                activity.updateUnbondedTitle();
            }           
            break;
        case 8:
            CommonUtils.logMessage("配对取消");
            activity.searchButton.setEnabled(true);

            // RemoveBondClickListener sets started to true after a successful unpair. A cancel
            // that follows such an unpair refreshes the bond status and title and clears the flag;
            // any other cancel shows a bind failure.
            if (!activity.started) {
                activity.printIcon.setBackgroundResource(R.drawable.print_device_bind_fail);
                activity.printStatusText.setText("绑定失败");    
            } else {
                activity.updateBondStatus();
                activity.updateUnbondedTitle();
                activity.started = false;
            }
            break;
        default:
            break;
        }
    }

}

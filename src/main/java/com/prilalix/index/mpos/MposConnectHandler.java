/*
 * Relays numbered messages from the printer connection to the print activity that owns this
 * handler, on whatever Looper it was built with. Connect, disconnect and send events are logged.
 * On failure or completion the print button and printing flag are reset. A lost printer clears the
 * owner's connected flag and shows an alert. Code 7 reconnects only while that flag is false, and
 * code 8 turns Bluetooth back on.
 */
package com.prilalix.index.mpos;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

class MposConnectHandler extends Handler {
    final MposConnectActivity owner;

    MposConnectHandler(MposConnectActivity activity, Looper looper) {
        super(looper);
        owner = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            CommonUtils.logMessage("消费结果页   ***   连接打印设备成功");
            break;

        case 1:
            // The button and the printing flag are reset before the alert, so the page is ready
            // for another print once the dialog closes.
            owner.printButton.setBackgroundResource(R.drawable.button_print_selector);
            owner.setPrinting(false);
            DialogUtils.showAlert(owner, "提示", "请检测打印设备是否开机或者在你身边，如果已经打开打印机，请重启打印机", null, "确定", new SilentDeviceCallback(this),
                true);
            break;

        case 2:
            CommonUtils.logMessage("########  蓝牙设备连接已经断开");
            break;

        case 3:
            CommonUtils.logMessage("########  打印信号发送失败！ 多半是连接断开，多半是蓝牙断开 啊哈");
            owner.connected = false;
            DialogUtils.showAlert(owner, "提示", "检测到打印机已经断开连接，请检查打印设备、手机蓝牙是否开启，然后重新进入此页面", null, "确定", new SilentDeviceCallbackSecond(this), true);
            break;

        case 5:
            owner.showToast("正在发送打印指令，请稍等...");
            break;

        case 6:
            owner.printButton.setBackgroundResource(R.drawable.button_print_selector);
            owner.setPrinting(false);
            break;

        case 7:
            // The printer manager's handler is detached before connecting again, and nothing
            // happens while the owner still counts as connected.
            if (!owner.connected) {
                owner.printerManager.setHandler((Handler) null);
                owner.connectPrinter(false, false);
            }
            break;

        case 8:
            // Bluetooth is switched on and the flag cleared, so a later code 7 will reconnect.
            BluetoothAdapter btooth = BluetoothAdapter.getDefaultAdapter();
            btooth.enable();
            owner.connected = false;
            break;

        default:
            break;
        }
    }
}

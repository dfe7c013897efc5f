/*
 * Receives the result of a RongIM connect attempt for a CustomerServiceManager. It sets the
 * manager's connected flag and closes the progress dialog that connectRongIM opened. On success it
 * opens the conversation type stored on the manager; on either failure callback it shows a short
 * connection-error toast.
 */
package com.prilalix.userinfo.customer;

import android.widget.Toast;

import com.prilalix.common.util.DialogUtils;

import io.rong.imlib.RongIMClient;

class ConnectListener extends RongIMClient.ConnectCallback {
    final CustomerServiceManager manager;

    ConnectListener(CustomerServiceManager manager) {
        this.manager = manager;
    }

    public void handleConnectSuccess(String userId) {
        // The chat opens before connected is set, so the flag still reads false during
        // startChatByType.
        this.manager.startChatByType(this.manager.conversationType);
        this.manager.connected = true;
        DialogUtils.dismissProgress();
    }

    public void onError(RongIMClient.ErrorCode errorCode) {
        this.manager.connected = false;
        DialogUtils.dismissProgress();
        Toast.makeText(this.manager.context, "连接错误", Toast.LENGTH_SHORT).show();
    }

    public void onSuccess(String userId) {
        this.handleConnectSuccess(userId);
    }

    public void onTokenIncorrect() {
        DialogUtils.dismissProgress();
        this.manager.connected = false;
        Toast.makeText(this.manager.context, "连接错误", Toast.LENGTH_SHORT).show();
    }
}

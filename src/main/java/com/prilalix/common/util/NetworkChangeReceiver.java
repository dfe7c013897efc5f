package com.prilalix.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Maps connectivity to handler messages: 0 none connected, 1 wifi only, 2 mobile connected.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
    final NetworkStateMonitor monitor;

    NetworkChangeReceiver(NetworkStateMonitor monitor) {
         this.monitor = monitor;
    }

         @Override
    public void onReceive(final Context context,final Intent intent) {

              ConnectivityManager connectMgr = (ConnectivityManager) context
                      .getSystemService(Context.CONNECTIVITY_SERVICE
    );

              boolean hasMobile = false;
              boolean hasWifi = false;
              // wifi
              NetworkInfo.State wifi = connectMgr.getNetworkInfo(
                      ConnectivityManager.TYPE_WIFI)
                      .getState();

              if (NetworkInfo.State.CONNECTED == wifi) {
                   hasMobile = true;
                  hasWifi = true;
              } else {
                 hasMobile = false;
                  hasWifi = false;
              }
             // 检查移动网络状态
              NetworkInfo mobileInfo = connectMgr.getNetworkInfo(
                      ConnectivityManager.TYPE_MOBILE);
              NetworkInfo.State mobile = mobileInfo == null
                      ? NetworkInfo.State.UNKNOWN
                      : mobileInfo.getState();

              // The mobile check runs second and clears hasWifi. When both are connected the
              // message is therefore 2.
              if (NetworkInfo.State.CONNECTED == mobile) {
                  hasMobile = true;
                  hasWifi = false;
             }
              if (hasMobile == false && hasWifi == false) {

                   // onReceive runs on the main thread; the message is handled on the handler's
                   // own looper.
                   this.monitor.handler.sendEmptyMessage(0);
             } else if (hasMobile && hasWifi) {

                  this.monitor.handler.sendEmptyMessage(1);
             } else if (hasMobile && hasWifi == false) {

                  this.monitor.handler.sendEmptyMessage(2);
             }
         }
     }

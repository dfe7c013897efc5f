package com.prilalix.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

/**
 * Listens for connectivity changes and posts 0, 1 or 2 to the handler through
 * NetworkChangeReceiver.
 */
public class NetworkStateMonitor {

        private Context context = null;
        /**
         * Package-private because NetworkChangeReceiver reads it directly.
         */
        Handler handler = null;
        private IntentFilter intentFilter = null;
        private BroadcastReceiver receiver = null;

        public NetworkStateMonitor(Context context,Handler handler){
                this.context = context;
                this.handler = handler;
                this.initReceiver();
        }
        /**
         * True if any network reports CONNECTED; the log line is the only other effect.
         */
        public static boolean isNetworkAvailable(Context context){
            ConnectivityManager mgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE
    );
        if (mgr == null){
            Log.i("NetWorkState","Unavailabel");
        }else {
            NetworkInfo[] info = mgr.getAllNetworkInfo();
                if (info != null){
                    for (int i = 0; i < info.length; i++) {
                         if (info[i].getState() == NetworkInfo.State.CONNECTED){
                    Log.i("NetWorkState","Availabel");
                         return true;
                                 }
                                }
                        }
                }
          return false;
                 }
    /**
        * 初始化广播接收器
        */
    private void initReceiver() {
        this.intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // Built once, so register and unregister act on the same receiver. unregister throws
        // IllegalArgumentException unless register ran first. The connectivity broadcast is
        // sticky, so a state arrives right after register.
        this.receiver = new NetworkChangeReceiver(this);

    }
    /**
        * 注册广播接收器
        */
    public void register() {

        this.context.registerReceiver(this.receiver, this.intentFilter);
    }
    /**
        * 注销广播接收器
        */
   public void unregister() {

       this.context.unregisterReceiver(this.receiver);
   }
}

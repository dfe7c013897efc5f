/*
 * Sends commands to the activity's audioLib from messages on the creating thread's looper. Code 10
 * starts the audio library if needed and sends the initial command under a progress dialog. Code
 * 11 asks for the terminal serial number. Code 12 checks the battery and then does the same as 10.
 */
package com.prilalix.userinfo.ui;

import android.os.Handler;
import android.os.Message;

import com.prilalix.common.util.DialogUtils;

class MisProBluetoothHandler extends Handler {
    final MISProBingdingActivity activity;

    MisProBluetoothHandler(MISProBingdingActivity misprobingdingactivity) {
      super();
      activity = misprobingdingactivity;
    }

    @Override
    public void handleMessage(Message message) {
      super.handleMessage(message);
      switch (message.what) {
        case 12:
          activity.audioLib.cmdDetectBattery();
          // falls through to initialization
        case 10:
          if (activity.audioLib == null) {
            activity.startAudio();
          }
          DialogUtils.showProgress(activity, "初始化...");
          activity.audioLib.cmdInitial();
          break;
        case 11:
          activity.audioLib.cmdGetTerminalSN();
          break;
      }
    }
}

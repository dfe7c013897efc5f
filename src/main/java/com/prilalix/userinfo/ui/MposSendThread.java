/*
 * Thread that calls connect on the shared static btDevice with the given text, skipping the call
 * when btDevice is null.
 */
package com.prilalix.userinfo.ui;

class MposSendThread extends Thread {
    final MposBindingActivity activity;
    final String text;

    MposSendThread(MposBindingActivity mposbindingactivity, String s) {
      activity = mposbindingactivity;
      text = s;
    }

    @Override
    public void run() {
      if (MposBindingActivity.btDevice != null) {
        MposBindingActivity.btDevice.connect(text);
      }
    }
}

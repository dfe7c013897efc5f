/*
 * Resets the reader state on the activity by clearing cmdInitialized and setting deviceState to 0,
 * then shows the insert prompt.
 */
package com.prilalix.userinfo.ui;

class MisProResetRunnable implements Runnable {
    final MISProBingdingActivity activity;

    MisProResetRunnable(MISProBingdingActivity misprobingdingactivity) {
      activity = misprobingdingactivity;
    }

    @Override
    public void run() {
      activity.cmdInitialized = false;
      activity.deviceState = 0;
      activity.showInsertPrompt();
    }
}

/*
 * Runnable that calls MainActivity.routeStartPage whenever it is run, wherever it is scheduled.
 */
package com.prilalix.xqd;

class MainStartRunnable implements Runnable {
    final MainActivity activity;

    MainStartRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        this.activity.routeStartPage();
    }
}

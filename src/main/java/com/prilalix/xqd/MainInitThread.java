/*
 * Worker thread running MainActivity's start-up steps off the UI thread in fixed order:
 * saveInstalledApp, checkFramework, uploadScreenInfo with the splashscreen string, then
 * updateEntryUrl.
 */
package com.prilalix.xqd;

import cn.net.dacaishen.R;

class MainInitThread extends Thread {
    final MainActivity activity;

    MainInitThread(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        this.activity.saveInstalledApp();
        this.activity.checkFramework();
        this.activity.uploadScreenInfo(this.activity.getResources().getString(R.string.splashscreen));
        this.activity.updateEntryUrl();
    }
}

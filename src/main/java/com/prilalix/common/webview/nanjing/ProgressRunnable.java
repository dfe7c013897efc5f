/*
 * Sets the chrome client's progress bar to the value captured when this task was posted.
 */
package com.prilalix.common.webview.nanjing;

class ProgressRunnable implements Runnable {
    final ProgressChromeClient chromeClient;

    final int progress;

    ProgressRunnable(ProgressChromeClient chromeClient, int progress) {
        this.chromeClient = chromeClient;
        this.progress = progress;
    }

    @Override
    public void run() {
        chromeClient.progressBar.setProgress(progress);
    }

}

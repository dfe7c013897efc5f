/*
 * Feeds WebView load progress into the progress bar of NanJingWebViewActivity. The bar is shown at
 * 20 early in a load, and higher values are applied one second late through ProgressRunnable.
 */
package com.prilalix.common.webview.nanjing;

import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class ProgressChromeClient extends WebChromeClient {
    final NanJingWebViewActivity activity;
    final ProgressBar progressBar;

    ProgressChromeClient(NanJingWebViewActivity activity, ProgressBar progressBar) {
        super();
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (newProgress <= 20) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(20);
        } else if (newProgress > 20) {
            // The Handler binds to the calling thread's looper. For example, progress 60 sets the
            // bar to 60 a second later, even after the page has finished.
            Handler handler = new Handler();
            handler.postDelayed(new ProgressRunnable(this, newProgress), 1000);
        }

    }

}

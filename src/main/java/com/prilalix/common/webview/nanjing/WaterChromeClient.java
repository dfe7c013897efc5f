/*
 * Passes progress changes straight to the default WebChromeClient; the
 * NanjingWaterBorrowedActivity it holds is not used here.
 */
package com.prilalix.common.webview.nanjing;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WaterChromeClient extends WebChromeClient {
    final NanjingWaterBorrowedActivity activity;

    WaterChromeClient(NanjingWaterBorrowedActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

}

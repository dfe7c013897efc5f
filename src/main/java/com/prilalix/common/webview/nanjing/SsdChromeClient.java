/*
 * Passes progress changes straight to the default WebChromeClient; the activity it keeps is not
 * read here.
 */
package com.prilalix.common.webview.nanjing;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SsdChromeClient extends WebChromeClient {
    final NanjingSSDActivity activity;

    SsdChromeClient(NanjingSSDActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

}

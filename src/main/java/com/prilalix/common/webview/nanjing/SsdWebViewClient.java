/*
 * Reports page events back to NanjingSSDActivity. The URL of each finished page goes into
 * currentUrl for its back handling, and load errors show their description in a toast.
 */
package com.prilalix.common.webview.nanjing;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.prilalix.common.util.CommonUtils;

class SsdWebViewClient extends WebViewClient {
    final NanjingSSDActivity activity;

    SsdWebViewClient(NanjingSSDActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        CommonUtils.logMessage("url = " + url);
        // Each finished load overwrites the field, so it always holds the latest page.
        activity.currentUrl = url;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}

/*
 * Drives the loading indicators of NanJingWebViewActivity from page events. Each page start raises
 * the activity's pageLoadCount and shows a progress dialog, and each finish hides the progress bar
 * and dismisses that dialog. Link clicks stay in the same web view.
 */
package com.prilalix.common.webview.nanjing;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

class LoadingWebViewClient extends WebViewClient {
    final NanJingWebViewActivity activity;
    final ProgressBar progressBar;

    LoadingWebViewClient(NanJingWebViewActivity activity, ProgressBar progressBar) {
        super();
        this.activity = activity;
        this.progressBar = progressBar;
    }

    // Drops the query, which carries the user's token, before logging.
    private static String stripQuery(String url) {
        return url == null ? null : url.split("\\?")[0];
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
      super.onPageFinished(view, url);
      CommonUtils.logWithTag("haha", "onPageFinished url = "+stripQuery(url));
      progressBar.setVisibility(View.GONE);
      // While the count is exactly 3 the dialog is left alone, just as onPageStarted shows none on
      // the third start.
      if (activity.pageLoadCount != 3) {
        DialogUtils.dismissProgress();
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      super.onPageStarted(view, url, favicon);
      CommonUtils.logWithTag("haha", "onPageStart url = "+stripQuery(url));
      // Trace: starts one and two show the dialog, the third reaches 3 and shows none, and the
      // fourth shows it again.
      activity.pageLoadCount = (1 + activity.pageLoadCount);
      if (activity.pageLoadCount != 3) {
        DialogUtils.showProgress(activity, "加载中");
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps every navigation inside this web view
        // instead of handing it to another app.
        view.loadUrl(url);
        return true;
    }

}

/*
 * Chrome client for WebViewActivity that sets the action bar title to "Loading..." on every
 * progress event. It also drives the shared progress bar, either at once or one second later
 * through ProgressRunnable.
 */
package com.prilalix.common.webview;

import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class ProgressChromeClient extends WebChromeClient {
	final ProgressBar progressBar;
	final WebViewActivity activity;
	
	ProgressChromeClient(WebViewActivity activity, ProgressBar progressBar) {
		super();
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		activity.actionBar.setTitle("Loading...");
		// At 20 or below, the bar is shown and pinned at 20. Above 20, the value is applied after
		// 1000 ms; for example, 10 shows 20 at once, and 65 shows 65 a second later.
		if (newProgress <= 20) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(20);
		} else if (newProgress > 20) {
			new Handler().postDelayed(new ProgressRunnable(this, newProgress), 1000);
		}
	}
	
}

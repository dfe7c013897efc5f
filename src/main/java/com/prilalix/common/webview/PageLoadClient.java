/*
 * Page client for WebViewActivity that shows the error description in a toast when a load fails.
 * One second after a page finishes, it posts HideProgressTask to restore the title and hide the
 * progress bar.
 */
package com.prilalix.common.webview;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

class PageLoadClient extends WebViewClient {
	final ProgressBar progressBar;
	final WebViewActivity activity;
	
	PageLoadClient(WebViewActivity activity, ProgressBar progressBar) {
		super();
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Handler() binds to the looper of the thread making this callback, so the task later runs
		// on that same thread.
		new Handler().postDelayed(new HideProgressTask(this), 1000);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

}

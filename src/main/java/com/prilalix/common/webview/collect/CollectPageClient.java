/*
 * Page client for MoneyCollectWebViewActivity. It counts page starts in the activity's
 * pageLoadCount and shows a "加载中" dialog on each start, dismissing it on finish. It keeps the
 * progress bar hidden and shows load errors in a toast. Links to another host open in an outside
 * app, and same-host links load in place.
 */
package com.prilalix.common.webview.collect;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

class CollectPageClient extends WebViewClient {
	final ProgressBar progressBar;
	final MoneyCollectWebViewActivity activity;

	CollectPageClient(MoneyCollectWebViewActivity activity,
			ProgressBar progressBar) {
		super();
		this.activity = activity;
		this.progressBar = progressBar;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		progressBar.setVisibility(View.GONE);
		// Skipped when the count is exactly 3, matching the skipped show in onPageStarted.
		if (activity.pageLoadCount != 3) {
			DialogUtils.dismissProgress();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.pageLoadCount++;
		progressBar.setVisibility(View.GONE);
		// Counts 1 and 2 show the dialog, 3 shows none, and 4 onward show it again.
		if (activity.pageLoadCount != 3) {
			DialogUtils.showProgress(activity, "加载中");
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView v, String url) {
		CommonUtils.logMessage("shouldOverrideUrlLoading url = "
				+ url);
		String current = v.getUrl();
		String host = Uri.parse(url).getHost();
		// A different host, or no host at all (as in a tel: URI), goes to ACTION_VIEW. If no page
		// has loaded yet, so current is null, the link loads in place.
		if (current != null && (host == null
				|| !host.equalsIgnoreCase(Uri.parse(current).getHost()))) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				CommonUtils.logMessage("no activity for url = " + url);
			}
			// Returns true even when no app can handle the link, so the WebView never loads it.
			return true;
		}
		v.loadUrl(url);
		return true;

	}
}

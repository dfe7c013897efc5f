/*
 * Chrome client for MoneyCollectWebViewActivity that passes progress events on to
 * WebChromeClient's default handling.
 */
package com.prilalix.common.webview.collect;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class CollectChromeClient extends WebChromeClient {

	final MoneyCollectWebViewActivity activity;

	CollectChromeClient(MoneyCollectWebViewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}

}

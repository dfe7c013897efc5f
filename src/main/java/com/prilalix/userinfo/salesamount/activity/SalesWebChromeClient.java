/*
 * A WebChromeClient for SalesAmountActivity whose only override passes progress changes to the
 * base class unchanged.
 */
package com.prilalix.userinfo.salesamount.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 页面的其他信息在这 如：title、网页加载进度 等的变化
 */
class SalesWebChromeClient extends WebChromeClient {

	final SalesAmountActivity outer;

	SalesWebChromeClient(SalesAmountActivity salesamountactivity) {
		outer = salesamountactivity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	}
}

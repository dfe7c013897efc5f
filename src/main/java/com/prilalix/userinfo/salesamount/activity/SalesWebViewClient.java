package com.prilalix.userinfo.salesamount.activity;

import android.webkit.WebViewClient;

/**
 * Keeps the sales-amount page's links in its own web view.
 */
class SalesWebViewClient extends WebViewClient {

	final SalesAmountActivity outer;

	SalesWebViewClient(SalesAmountActivity salesamountactivity) {
		outer = salesamountactivity;
	}
}

/*
 * Runs one second after a page finishes loading, putting the activity's saved title back over
 * "Loading..." and hiding the progress bar.
 */
package com.prilalix.common.webview;

import android.view.View;

class HideProgressTask implements Runnable {
	final PageLoadClient client;
	
	HideProgressTask(PageLoadClient client) {
		this.client = client;
	}
	
	@Override
	public void run() {
		client.activity.actionBar.setTitle(client.activity.title);
		client.progressBar.setVisibility(View.GONE);
	}
}

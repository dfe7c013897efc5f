/*
 * Opens WebViewActivity when a view is tapped, passing the view's tag as the url extra and a fixed
 * title; showAlertWithViewAndHelp installs it on the dialog's custom view.
 */
package com.prilalix.common.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.prilalix.common.webview.WebViewActivity;

final class HelpCenterClickListener implements View.OnClickListener {
	
	final Context context;
	
	HelpCenterClickListener(final Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View view) {
		
			// The tag must be a String or null; any other type makes this cast throw.
			String url = (String)view.getTag();
			
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", "帮助中心");
			context.startActivity(intent);
		
		
	}
	
}

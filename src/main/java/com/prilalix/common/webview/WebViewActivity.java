/*
 * General-purpose viewer that loads the "url" intent extra into a JavaScript-enabled, zoomable
 * WebView. It shows the "title" extra in the action bar. PageLoadClient and ProgressChromeClient
 * share the package-private actionBar and title fields and the progress bar to show loading state.
 * Back and home navigation step through the web history before leaving.
 */
package com.prilalix.common.webview;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.util.CommonUtils;

/**
 * 通用的WebViewActivity
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends android.support.v7.app.AppCompatActivity {
	private WebView webView;
	private String url;
	/**
	 * Package-private so that the two web clients and HideProgressTask can set the title while
	 * pages load.
	 */
	android.support.v7.app.ActionBar actionBar;
	
	/**
	 * Holds the title that HideProgressTask puts back after ProgressChromeClient has replaced it
	 * with "Loading...".
	 */
	String title = "";
		
	private void initActionBar(){
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setIcon((Drawable) null);
		actionBar.setTitle(title);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg)) ;
	}
	
	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@SuppressLint("NewApi")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		initActionBar();
		
		
		// When offline, only a toast appears and webView stays null, so the back handlers below
		// fall through to their default paths.
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络是否连接！", Toast.LENGTH_SHORT).show();
		} else{
			url  = this.getIntent().getStringExtra("url");
			title = this.getIntent().getStringExtra("title");
			// A missing or empty title extra falls back to the default title "财富助手".
			if (title == null || "".equals(title)){
				title = "财富助手";
			}
			actionBar.setTitle(title);
			
			ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar1);
			webView = (WebView)findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setWebViewClient(new PageLoadClient(this, progressbar));
			webView.setWebChromeClient(new ProgressChromeClient(this, progressbar));
	
			CommonUtils.logMessage("url = "+url);
			webView.loadUrl(url);
	        
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Goes back one page in history if possible. Otherwise it takes the normal back action, or
		// calls finish() when no WebView was set up.
		case android.R.id.home:

			if (webView != null) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					super.onBackPressed();
				}
			} else {
				finish();
			}
			break;
		default:
			 
			break;
		}

		return super.onOptionsItemSelected(item);
	}
    
}

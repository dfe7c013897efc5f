/*
 * Cordova activity that loads the page named by the "url" intent extra. The load happens only
 * after Cordova's own onCreate has set up its web view.
 */
package com.prilalix.common.webview;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Cordova兼容版本的WebView
 */
public class QDCordovaWebViewActivity extends CordovaActivity {
	
	
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent currIntent =  this.getIntent();
        String url = currIntent.getStringExtra("url");
        super.loadUrl(url);
    }

}

/*
 * Opens a web page built from a fixed base URL plus the caller's "params" intent extra, and lets
 * the page close the activity through the "JsOpen" bridge. SsdWebViewClient records each finished
 * page's URL in currentUrl, and the back handling checks it. A page whose URL contains index.html
 * closes the activity at once; otherwise back steps through the web history. With no network the
 * web view is never set up, so back falls through to the default.
 */
package com.prilalix.common.webview.nanjing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.base.BaseActivity;
import com.prilalix.common.util.CommonUtils;

public class NanjingSSDActivity extends BaseActivity {

    private WebView webView;

    /**
     * Ends in an empty url= parameter, so the params extra becomes its value.
     */
    private String url = "https://loan.example/phone/gu.php?os=android&backurl=&version=2&url=";
    
    /**
     * URL of the last finished page, written by SsdWebViewClient. It stays empty until the first
     * page finishes.
     */
    String currentUrl = "";
    
    class BackJsInterface{
        @JavascriptInterface
        public void back(){
            finish();
        }
    }

    @SuppressLint("NewApi")
    private void hideActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onBackPressed() {
        CommonUtils.logMessage("nowUrl = "+currentUrl);
        // This test runs before the history check, so index.html closes the activity even when
        // there are pages to go back to.
        if(currentUrl.indexOf("index.html") != -1){
            finish();
        }else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        hideActionBar();

        if (!CommonUtils.isNetworkConnected(NanjingSSDActivity.this)) {
            Toast.makeText(NanjingSSDActivity.this, "请检查网络是否连接！", Toast.LENGTH_SHORT).show();
        } else {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            progressBar.setVisibility(View.GONE);

            webView = (WebView) findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setWebViewClient(new SsdWebViewClient(NanjingSSDActivity.this));
            webView.setWebChromeClient(new SsdChromeClient(NanjingSSDActivity.this));
            webView.addJavascriptInterface(new BackJsInterface(), "JsOpen");
            String param = getIntent().getStringExtra("params");
            CommonUtils.logMessage("param = " + param);
            // A missing extra is appended as the text null, through Java string concatenation.
            url = url+param;
            CommonUtils.logMessage("url = " + url);
            webView.loadUrl(url);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // webView stays null when onCreate found no network, and home then just finishes.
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

/*
 * Shows a remote page in a WebView, opened with the user code and ticket kept in preferences, and
 * lets the page call back through bridges named "logout", "share" and "contact". The page can
 * close the activity through "logout", or ask for a share through "share". shareMessage stores the
 * title, text, link and image in fields and opens a bottom dialog. Its buttons reach onClick,
 * which passes those fields to ShareManager's shareToWxTimeline or shareToWxSession.
 * LoadingWebViewClient and ProgressChromeClient share the progress bar, and LoadingWebViewClient
 * also uses pageLoadCount, to drive the loading indicators. Back and the home button step through
 * the web history before leaving.
 */
package com.prilalix.common.webview.nanjing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.util.PrefsUtils;
import com.prilalix.userinfo.share.ShareManager;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class NanJingWebViewActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    private String userCode, userTicket;
    private Dialog shareDialog;
    private String shareTitle, shareContent, shareUrl, shareImage;
    private ShareManager shareManager;

    /**
     * Page starts seen so far. It is reset in onCreate and raised by LoadingWebViewClient, which
     * treats the value 3 specially.
     */
    int pageLoadCount;

    /**
     * Builds, shows and returns the share dialog. The caller keeps it in shareDialog so the cancel
     * button can dismiss it.
     */
    public Dialog createShareDialog(Context context) {
        Dialog dialog = null;
        dialog = new Dialog(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_share_item_view_nanjing, null);
        // Asks for more width than any screen has, so the layout spreads as wide as the dialog
        // window lets it.
        view.setMinimumWidth(10000);

        bindShareButtons(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Bottom gravity anchors the dialog to the bottom edge, and the changed attributes are
        // handed back through onWindowAttributesChanged.
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow();
        // The no-title feature has to be requested before setContentView adds the content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();

        return dialog;
    }

    /**
     * All three buttons report to this activity's onClick, which tells them apart by view id.
     */
    public void bindShareButtons(LinearLayout view) {
        RelativeLayout weixinBtn = (RelativeLayout) view.findViewById(R.id.rl_share_weixin);
        weixinBtn.setOnClickListener(this);

        RelativeLayout weixinFriendBtn = (RelativeLayout) view.findViewById(R.id.rl_share_weixin_friend);
        weixinFriendBtn.setOnClickListener(this);

        Button cancleButton = (Button) view.findViewById(R.id.btn_cancel_share);
        cancleButton.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_share_weixin:
            // Registration happens before the install check, and onDestroy undoes it.
            shareManager.registerWx();
            if (shareManager.getWxApi().isWXAppInstalled()) {
                // The share fields hold whatever the page last sent through shareMessage.
                shareManager.shareToWxTimeline(shareUrl, shareTitle, shareContent, shareImage);
            } else {
                Toast.makeText(NanJingWebViewActivity.this, "您的手机未安装'微信'客户端，请安装后再进行分享。", Toast.LENGTH_LONG).show();
            }

            break;
        case R.id.rl_share_weixin_friend:
            shareManager.registerWx();
            if (shareManager.getWxApi().isWXAppInstalled()) {
                shareManager.shareToWxSession(shareUrl, shareTitle, shareContent, shareImage);
            } else {
                Toast.makeText(NanJingWebViewActivity.this, "您的手机未安装'微信'客户端，请安装后再进行分享。", Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.btn_cancel_share:
            if(shareDialog != null) {
                shareDialog.dismiss();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_nanjing);
        // Both values default to an empty string when nothing is stored, and both go into the
        // query of the first page load.
        userCode = PrefsUtils.getStringPref(NanJingWebViewActivity.this, getString(R.string.user_code), "");
        userTicket = PrefsUtils.getStringPref(NanJingWebViewActivity.this, getString(R.string.user_ticket), "");
        webView = (WebView) findViewById(R.id.wv_view_nanjing);
        // Reset before the clients are attached, so LoadingWebViewClient counts this activity's
        // page starts from zero.
        pageLoadCount = 0;
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar_webview_nanjing);
        progressBar.setVisibility(View.GONE);

        WebSettings webSettings = webView.getSettings();

        shareManager = ShareManager.getInstance(NanJingWebViewActivity.this);

        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        // A fully transparent background lets the layout behind the web view show through wherever
        // the page draws nothing.
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // The page reaches each bridge object under the name given here.
        webView.addJavascriptInterface(new LogoutJsInterface(), "logout");
        webView.addJavascriptInterface(new ShareJsInterface(), "share");
        webView.addJavascriptInterface(new EmptyJsBridge(), "contact");
        webView.setWebViewClient(new LoadingWebViewClient(NanJingWebViewActivity.this, progressBar));
        webView.setWebChromeClient(new ProgressChromeClient(NanJingWebViewActivity.this, progressBar));
        // The random integer at the end makes each launch request a different URL.
        webView.loadUrl("https://fund.example/PAFundServer/t_enter.do?agentNo=" + userCode +
                        "&source=dcs&token=" + userTicket +
                        "&platform=android&rand=" + new Random().nextInt());
        
        // The stored count rises by one per launch but is written only while it is below 10, so it
        // stops at 9. A stored 8 becomes 9, and a stored 9 stays 9.
        int qsqLoadCount = PrefsUtils.getIntPref(NanJingWebViewActivity.this, getString(R.string.qsq_show_count), 0) + 1;
        if (qsqLoadCount < 10) {
            PrefsUtils.putIntPref(NanJingWebViewActivity.this, getString(R.string.qsq_show_count), qsqLoadCount);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shareManager.unregisterWx();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Home steps back through the page history first and leaves only when there is none;
            // the item still goes on to the superclass afterwards.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
            break;
        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    // Registered under the "contact" name; exposes no methods.
    public class EmptyJsBridge {
    }

    /**
     * Exposed to the page as "logout"; calling exitWebView closes this activity.
     */
    public class LogoutJsInterface {
        @JavascriptInterface
        public void exitWebView() {
            NanJingWebViewActivity.this.finish();
        }
    }

    public class ShareJsInterface {
        @JavascriptInterface
        public void shareMessage(String param) {
            try {
                JSONObject jsonParam = new JSONObject(param);
                shareContent = jsonParam.getString("content");
                shareUrl = jsonParam.getString("url");
                shareTitle = jsonParam.getString("title");
                shareImage = jsonParam.getString("img");

            } catch (JSONException e) {
                // After a parse failure the dialog still opens, using whatever the share fields
                // already held.
                e.printStackTrace();
            }
            // The page calls this on the web view's bridge thread; the dialog is made on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareDialog = createShareDialog(NanJingWebViewActivity.this);
                }
            });

        }
    }
}

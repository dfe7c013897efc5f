/*
 * Shares web pages to WeChat chats or Moments and to QQ or Qzone. One instance is kept, and its
 * Context is replaced on each getInstance call. The default title, link and description are read
 * from string resources when the instance is created. registerWx must run before any WeChat share,
 * and initTencent before any QQ share, because those methods use the API objects they create.
 * WeChat requests carry a JPEG thumbnail from BitmapCompressor, made either from the app icon or
 * from an image downloaded from a given URL.
 */
package com.prilalix.userinfo.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.net.dacaishen.R;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ShareManager {
    private static ShareManager instance;
    /**
     * One listener is shared by every QQ and Qzone share, and results only reach ShareListener's
     * log.
     */
    IUiListener tencentListener;
    private Context context;
    private String description;
    private Tencent tencentAuth;
    private String title;
    private String webpageUrl;
    private IWXAPI wxApi;

    private ShareManager(Context context) {
        this.tencentListener = new ShareListener(this);
        this.context = context;
        this.loadShareContent();
    }

    public static ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context);
        } else {
            // The resource strings are not reloaded here; call loadShareContent to refresh them.
            instance.context = context;
        }

        return instance;
    }

    /**
     * Builds a share of the default page; scene 0 targets a chat and 1 the Moments timeline,
     * matching the public share methods.
     */
    private SendMessageToWX.Req buildWxRequest(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = this.webpageUrl;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = this.title;
        message.description = this.description;
        // The icon is decoded again on each call and recycled by compressBitmap after drawing.
        message.thumbData = BitmapCompressor.compressBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon), true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("webpage");
        req.message = message;
        req.scene = scene;
        return req;
    }

    /**
     * Appends the current time in milliseconds to the type, so "webpage" at 1000 ms gives
     * "webpage1000"; a null type yields the time alone.
     */
    private String buildTransaction(String type) {
        StringBuilder builder;
        if (type == null) {
            builder = new StringBuilder();
            builder.append(System.currentTimeMillis());
            type = builder.toString();
        } else {
            builder = new StringBuilder();
            builder.append(type);
            builder.append(System.currentTimeMillis());
            type = builder.toString();
        }

        return type;
    }

    private void sendWxWebpage(int scene, String url, String shareTitle, String shareDescription, String imageUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = shareTitle;
        message.description = shareDescription;

        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            // The image is fetched on the calling thread; a bad URL or an I/O failure is printed,
            // and the share goes on without a thumbnail.
            stream = new URL(imageUrl).openStream();
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (bitmap != null) {
            // The image is scaled to 50x50 before compression. createScaledBitmap may return the
            // same object when the image is already that size, so the original is recycled only
            // when a new bitmap was made.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
            if (thumb != bitmap) {
                bitmap.recycle();
            }
            message.thumbData = BitmapCompressor.compressBitmap(thumb, false);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("webpage");
        req.message = message;
        req.scene = scene;
        this.wxApi.sendReq(req);
    }

    public IWXAPI getWxApi() {
        return this.wxApi;
    }

    public void shareToWxTimeline(String url, String shareTitle, String shareDescription, String imageUrl) {
        this.sendWxWebpage(1, url, shareTitle, shareDescription, imageUrl);
    }

    public void loadShareContent() {
        this.title = this.context.getResources().getString(R.string.setting_share_title);
        this.webpageUrl = this.context.getResources().getString(R.string.setting_share_url);
        this.description = this.context.getResources().getString(R.string.setting_share_content);
    }

    public void shareToWxSession(String url, String shareTitle, String shareDescription, String imageUrl) {
        this.sendWxWebpage(0, url, shareTitle, shareDescription, imageUrl);
    }

    /**
     * Creates and registers the WeChat API object that every WeChat share method uses; until this
     * runs, wxApi is null.
     */
    public void registerWx() {
        this.wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WX_APP_ID", true);
        this.wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Does nothing when not registered; it clears wxApi, so registerWx must run again before the
     * next WeChat share.
     */
    public void unregisterWx() {
        if (this.wxApi != null) {
            this.wxApi.unregisterApp();
            this.wxApi = null;
        }

    }

    public void shareDefaultToWxTimeline() {
        SendMessageToWX.Req req = this.buildWxRequest(1);
        this.wxApi.sendReq(req);
    }

    public void shareDefaultToWxSession() {
        SendMessageToWX.Req req = this.buildWxRequest(0);
        this.wxApi.sendReq(req);
    }

    public void initTencent() {
        this.tencentAuth = Tencent.createInstance("YOUR_QQ_APP_ID", this.context);
    }

    /**
     * Sends the default page to QQ with a fixed preview image; the stored Context must be an
     * Activity, because it is cast for the call.
     */
    public void shareToQq() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", this.title);
        params.putString("summary", this.description);
        params.putString("targetUrl", this.webpageUrl);
        params.putString("appName", "示例应用");
        params.putString("imageUrl", "http://resource.example/group13/M00/0B/50/dNVJaVVsRd2AWXkLAAAe7xMpkP4925.jpg");
        this.tencentAuth.shareToQQ((Activity) this.context, params, this.tencentListener);
    }

    public void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", this.title);
        params.putString("targetUrl", this.webpageUrl);
        params.putString("summary", this.description);
        // Qzone takes image URLs as a list, unlike the single imageUrl string sent to QQ.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add("http://resource.example/group13/M00/0B/50/dNVJaVVsRd2AWXkLAAAe7xMpkP4925.jpg");
        params.putStringArrayList("imageUrl", imageUrls);
        this.tencentAuth.shareToQzone((Activity) this.context, params, this.tencentListener);
    }

    /**
     * Does nothing if initTencent was never called.
     */
    public void releaseTencent() {
        if (this.tencentAuth != null) {
            this.tencentAuth.releaseResource();
        }

    }
}

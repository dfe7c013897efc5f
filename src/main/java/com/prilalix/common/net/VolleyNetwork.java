package com.prilalix.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prilalix.common.util.Constants;

/**
 * Single shared instance. The request queue is static and built from the Context of the first
 * getInstance call; later contexts are ignored.
 */
public class VolleyNetwork {
    private Context context;
    private static RequestQueue requestQueue;
    private static String tag = "NetworkUtil";
    private String baseUrl = "";//服务器地址
    private int timeoutMs = 30000;//超时时间，默认30秒

    private static VolleyNetwork instance;

    private VolleyNetwork(Context context) {
        this.context = context;
    }

    public static VolleyNetwork getInstance(Context context, final String currTag) {
        if (instance == null) {
            requestQueue = Volley.newRequestQueue(context);
            instance = new VolleyNetwork(context);
        }
        // tag is static and replaced on every call. cancelAll and new requests use the tag of
        // whichever caller called getInstance last.
        tag = currTag;
        return instance;
    }

    //测试系统网络状态，有网络连接并且调用有效则返回true
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.e(tag, "the net is connected");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 取消所有tag相同的请求，例如：退出认证界面，则取消所有此界面发出的请求
     */
    public void cancelAll(){
        if(requestQueue != null){
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Drops the queue with every request in it and starts a new one, so that a request whose
     * dialog was cancelled delivers nothing.
     */
    public void initRequestQueue() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
        }
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * 设置超时时间
     * @param ms
     */
    public void setTimeoutMs(int ms){
        this.timeoutMs = ms;
    }

    /**
     * 设置匹他请求的服务器地址
     * @param url
     */
    public void setBaseUrl(String url){
        this.baseUrl = url;
    }

    /**
     * 获取post的Volley
     * @param queryUrl 请求参数
     * @param listener 响应成功事件侦听器
     * @param errorListener 响应失败事件侦听器
     */
    public void sendRequest(String queryUrl, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // An empty base URL is replaced by Constants.apiUrl on the first send, and the replacement
        // sticks for later calls.
        if("".equals(baseUrl)){
            baseUrl = Constants.apiUrl;
        }

        try {
            StringRequest request = new VolleyStringRequest(this,Request.Method.POST, baseUrl, listener, errorListener, queryUrl);
            // timeoutMs applies per attempt. Zero retries with multiplier 1.0 means one attempt
            // only.
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1.0f));//默认30秒超时，不重试
            // Requests carry the tag current at send time; cancelAll matches on that value.
            request.setTag(tag);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

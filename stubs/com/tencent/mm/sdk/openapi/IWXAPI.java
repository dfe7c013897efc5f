// Stand-in for the WeChat sharing SDK's API (com.tencent.mm.sdk.openapi.IWXAPI): made by
// WXAPIFactory; see WXApi for what it does here.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}

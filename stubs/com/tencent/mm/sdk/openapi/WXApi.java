// Stand-in for the WeChat sharing SDK's API implementation (com.tencent.mm.sdk.openapi): with the
// WeChat app installed, a web page is handed to it as a plain text share (title, description and
// address); without it, nothing is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

class WXApi implements IWXAPI {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	private final Context context;

	WXApi(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return isWXAppInstalled();
	}

	@Override
	public void unregisterApp() {
	}

	@Override
	public boolean isWXAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean sendReq(SendMessageToWX.Req req) {
		if (!isWXAppInstalled()) {
			return false;
		}
		WXMediaMessage message = req.message;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(WECHAT_PACKAGE);
		intent.putExtra(Intent.EXTRA_SUBJECT, message.title);
		intent.putExtra(Intent.EXTRA_TEXT, message.title + "\n" + message.description + "\n"
				+ message.mediaObject.webpageUrl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}

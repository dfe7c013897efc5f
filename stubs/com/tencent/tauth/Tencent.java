// Stand-in for the QQ sharing SDK's Tencent (com.tencent.tauth.Tencent): with the QQ app installed,
// a share is handed to it as a plain text share (title, summary and target address) and the
// listener gets the parameters sent; without it, the listener gets an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener);
	}

	public void releaseResource() {
	}

	private void share(Activity activity, Bundle params, IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(-1, "QQ is not installed", null));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(QQ_PACKAGE);
		intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
		intent.putExtra(Intent.EXTRA_TEXT, params.getString("title") + "\n" + params.getString("summary") + "\n"
				+ params.getString("targetUrl"));
		activity.startActivity(intent);
		listener.onComplete(params);
	}
}

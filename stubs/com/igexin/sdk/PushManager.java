// Stand-in for the push service's PushManager (com.igexin.sdk.PushManager): no push service here.
// initialize() gives this install a client id, made once and kept, and delivers it to the app as
// the push service does, by the broadcast "com.igexin.sdk.action.PUSH" with the extras
// action = 10002 and clientid. push() delivers a message as the push service would, with action = 10001
// and its payload.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushManager {

	private static final String ACTION = "com.igexin.sdk.action.PUSH";
	private static final int GET_CLIENTID = 10002;
	private static final int GET_MSG_DATA = 10001;

	private static final PushManager instance = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.igexin.sdk", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).apply();
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	/** Delivers a message that the server pushes to this install: its payload, as UTF-8 bytes. */
	public void push(Context context, String payload) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", GET_MSG_DATA);
		intent.putExtra("payload", payload.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		context.sendBroadcast(intent);
	}
}

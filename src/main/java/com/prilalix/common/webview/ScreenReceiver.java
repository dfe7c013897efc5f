/*
 * Broadcast receiver registered by QDWebViewActivity. When the screen turns off, a gesture
 * password exists and the lock manager's foreground flag is set, it opens GestureVerifyActivity
 * with FLAG_ACTIVITY_CLEAR_TOP. Screen-on and user-present broadcasts are only stored in
 * lastAction.
 */
package com.prilalix.common.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilalix.userinfo.lock.GestureVerifyActivity;

class ScreenReceiver extends BroadcastReceiver {
	private String lastAction = null;
	final QDWebViewActivity activity;
	
	ScreenReceiver(QDWebViewActivity activity) {
		super();
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        lastAction = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
        	
        } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
        	// A null gesture password means no lock has been set, so nothing is launched.
        	String gesturePassword = activity.lockManager.getGesturePassword();
        	if(gesturePassword != null) {
        		if(activity.lockManager.isForegroundFlag()) {
                	context.startActivity(new Intent(context, GestureVerifyActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        		}
        	}
        } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
        	
        }
    }
}

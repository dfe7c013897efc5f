// Stand-in for the Cordova web framework's CordovaPlugin (org.apache.cordova.CordovaPlugin): a
// plug-in that the CordovaActivity stand-in makes for a service that config.xml names, and calls
// with each exec from the page.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

	/** The activity that runs this plug-in. */
	public CordovaActivity cordova;

	/** Runs an action; false when the plug-in has no such action. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	/** The result of an activity started through cordova.startActivityForResult(this, ...). */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}

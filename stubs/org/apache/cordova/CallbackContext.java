// Stand-in for the Cordova web framework's CallbackContext (org.apache.cordova.CallbackContext):
// sends a plug-in's result back to the page's success or error callback for one exec.
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {

	private final String callbackId;
	private final CordovaActivity activity;
	private boolean finished;

	CallbackContext(String callbackId, CordovaActivity activity) {
		this.callbackId = callbackId;
		this.activity = activity;
	}

	/** Sends the result, unless one without keepCallback was already sent. */
	public void sendPluginResult(PluginResult result) {
		if (finished) {
			return;
		}
		finished = !result.keepCallback;
		activity.sendResult(callbackId, result);
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, "undefined"));
	}

	public void success(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, JSONObject.quote(message)));
	}

	public void success(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, JSONObject.quote(message)));
	}

	public void error(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}

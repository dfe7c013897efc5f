// Stand-in for the Cordova web framework's PluginResult (org.apache.cordova.PluginResult): the
// outcome of an exec that a CallbackContext sends back to the page.
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {

	public enum Status {
		OK, ERROR
	}

	final Status status;
	/** The message as a JavaScript value. */
	final String message;
	boolean keepCallback;

	public PluginResult(Status status, JSONObject message) {
		this(status, message.toString());
	}

	/** A result whose message is the given JavaScript value. */
	PluginResult(Status status, String javascriptValue) {
		this.status = status;
		this.message = javascriptValue;
	}

	/** Keeps the page's callback for further results. */
	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}
}
